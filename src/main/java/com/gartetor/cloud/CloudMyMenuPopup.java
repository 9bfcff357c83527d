/*
 * Drop-down menu for the user's own disk, with buttons that open the upload and upload-list
 * screens and a switch that makes the disk public or private. Turning the switch on first asks for
 * a disk name in a confirm dialog; turning it off sends the request at once. Either request shows
 * a progress dialog, and ToggleOpenTask then copies the reply's id, open flag and name into the
 * shared CloudFile, saves it through CloudFileDao and tells the OnOpenStateListener. setCloudFile
 * must be called before the switch is used, because the switch handler reads that file. The
 * context must be an Activity, since the upload buttons cast it to set the transition.
 */
package com.gartetor.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chaoxing.bookshelf.BookshelfManager;
import com.chaoxing.core.ResourceUtils;
import com.chaoxing.core.util.PopupWindowHelper;
import com.chaoxing.core.util.ViewUtils;
import com.chaoxing.core.widget.DialogBuilder;
import com.gartetor.bookstore.R;
import com.gartetor.cloud.dao.CloudFileDao;
import com.gartetor.cloud.upload.UploadActivity;
import com.gartetor.cloud.upload.UploadListActivity;
import com.gartetor.task.DefaultTaskListener;
import com.gartetor.util.ToastHelper;
import com.gartetor.widget.LoadingDialog;
import com.gartetor.widget.Switch;

public class CloudMyMenuPopup extends PopupWindow implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private Context context;

    private TextView uploadButton;
    private TextView uploadListButton;
    private Switch publicSwitch;

    private CloudFile cloudFile;
    private LoadingDialog progressDialog;

    private CloudFileDao cloudFileDao;

    private OnOpenStateListener listener;

    public CloudMyMenuPopup(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = (ViewGroup) inflater.inflate(
                ResourceUtils.getLayoutId(context, "cloud_my_menu"), null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Because it is focusable, outside-touchable and has a background drawable, the popup
        // closes on outside touches and on the back key.
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
                android.R.color.background_dark));
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);

        uploadButton = (TextView) rootView.findViewById(ResourceUtils.getViewId(context, "btnUpload"));
        uploadListButton = (TextView) rootView.findViewById(ResourceUtils.getViewId(context, "btnUploadList"));
        publicSwitch = (Switch) rootView.findViewById(ResourceUtils.getViewId(context, "swPublic"));
        uploadButton.setOnClickListener(this);
        uploadListButton.setOnClickListener(this);
        publicSwitch.setOnClickListener(this);
        publicSwitch.setOnCheckedChangeListener(this);

        cloudFileDao = CloudFileDao.getInstance(context);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(uploadButton)) {
            startUpload();
        } else if (v.equals(uploadListButton)) {
            startUploadList();
        }
    }

    private void startUpload() {
        Intent intent = new Intent(context, UploadActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(ResourceUtils.getAnimId(context, "slide_in_right"),
                ResourceUtils.getAnimId(context, "scale_out_left"));
    }

    private void startUploadList() {
        Intent intent = new Intent(context, UploadListActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(ResourceUtils.getAnimId(context, "slide_in_right"),
                ResourceUtils.getAnimId(context, "scale_out_left"));
    }

    private void toggleOpen(boolean open, String name) {
        CloudFileService service = new CloudFileService();
        // Opening sends the entered name through fetchFileInfo, and closing calls fetchHotCloud
        // without one. Each request gets its own ToggleOpenTask, and the progress dialog is shown
        // right after the request starts.
        if (open) {
            service.fetchFileInfo(name, new ToggleOpenTask());
            showProgressDialog(ResourceUtils.getStringId(context, "cloud_opening_my_disk"));
        } else {
            service.fetchHotCloud(new ToggleOpenTask());
            showProgressDialog(ResourceUtils.getStringId(context, "cloud_closing_my_disk"));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.equals(publicSwitch)) {
            // Programmatic setChecked calls, from setCloudFile, the cancel paths and
            // ToggleOpenTask, also land here, and nothing happens while the switch matches the
            // disk's stored state. For example, cancelling the confirm sets the switch back to
            // false while isOpen is still false, so no request is sent.
            if (isChecked == cloudFile.isOpen()) {
                return;
            }
            if (isChecked) {
                showOpenConfirm();
            } else {
                toggleOpen(false, null);
            }
        }
    }

    private void showOpenConfirm() {
        DialogBuilder dialog = new DialogBuilder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(
                ResourceUtils.getLayoutId(context, "cloud_sure_to_open"), null);
        final EditText nameInput = (EditText) ViewUtils.findView(view, R.id.etInputName);
        String title = context.getString(ResourceUtils.getStringId(context, "cloud_sure_to_open"));
        String name = cloudFile.getName();
        // The suggested name is the disk's own name, otherwise "cloud_disk_of_xxx" filled with the
        // bookshelf name, otherwise the field starts empty.
        if (TextUtils.isEmpty(name)) {
            String bookshelfName = BookshelfManager.getInstance().getBookshelfName(context);
            if (!TextUtils.isEmpty(bookshelfName)) {
                name = context.getString(ResourceUtils.getStringId(context, "cloud_disk_of_xxx"), bookshelfName);
            }
        }
        nameInput.setText(name);
        // Places the cursor after the suggested name so the user can edit it from the end.
        nameInput.setSelection(nameInput.getText().length());
        dialog.setView(view);
        dialog.setTitle(title).setPositiveButton(ResourceUtils.getStringId(context, "yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = nameInput.getText().toString();
                // An empty name sends no request: it shows a hint and moves the switch back off.
                if (TextUtils.isEmpty(name)) {
                    ToastHelper.showToast(context, ResourceUtils.getStringId(context, "cloud_please_input_your_disk_name"));
                    publicSwitch.setChecked(false);
                    return;
                }
                toggleOpen(true, name);
            }
        }).setNegativeButton(ResourceUtils.getStringId(context, "cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The guard in onCheckedChanged stops this reset before it can send a close
                // request.
                publicSwitch.setChecked(false);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing the dialog without a button also turns the switch back off.
                publicSwitch.setChecked(false);
            }
        });

        dialog.show();
    }

    private void showProgressDialog(int messageId) {
        // A single LoadingDialog is created on first use and then reused. Each call replaces its
        // message, and it is registered with PopupWindowHelper only when it is newly shown.
        if (progressDialog == null) {
            progressDialog =
                    new LoadingDialog(context, ResourceUtils.getStyleId(context, "customer_dialog"));
        }
        progressDialog.setMessage(messageId);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            PopupWindowHelper.getInstance().register(progressDialog);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public CloudFile getCloudFile() {
        return this.cloudFile;
    }

    public void setCloudFile(CloudFile cloudFile) {
        this.cloudFile = cloudFile;
        // The file is stored before the switch is set because setChecked can call
        // onCheckedChanged, which compares against this file; since the states are equal, it
        // returns without sending anything.
        publicSwitch.setChecked(cloudFile.isOpen());
    }

    public OnOpenStateListener getListener() {
        return listener;
    }

    public void setListener(OnOpenStateListener listener) {
        this.listener = listener;
    }

    public interface OnOpenStateListener {

        void onOpened(CloudFile cloudFile);

        void onClosed(CloudFile cloudFile);
    }

    class ToggleOpenTask extends DefaultTaskListener {
        @Override
        public void onPostExecute(Object result) {
            // A failed request closes the progress dialog and puts the switch back to the disk's
            // state.
            if (result != null && result instanceof CloudFile) {
                CloudFile file = (CloudFile) result;
                // Moving the switch to the reply's state sends no new request. The switch holds
                // the user's choice, which is the opposite of cloudFile's old state, so it either
                // does not change or now matches that unchanged state.
                publicSwitch.setChecked(file.isOpen());
                cloudFile.setId(file.getId());
                cloudFile.setOpen(file.isOpen());
                cloudFile.setName(file.getName());
                // The update goes through the same object the fragment holds as myDisk, so the
                // fragment sees the new id, name and open flag without another fetch.
                cloudFileDao.update(cloudFile);

                dismissProgressDialog();
                if (listener != null) {
                    // The listener method follows the reply's open flag, not the direction the
                    // user chose.
                    if (cloudFile.isOpen()) {
                        listener.onOpened(cloudFile);
                    } else {
                        listener.onClosed(cloudFile);
                    }
                }
            } else {
                dismissProgressDialog();
                publicSwitch.setChecked(cloudFile.isOpen());
            }
        }
    }

}
