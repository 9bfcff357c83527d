/*
 * Runs a caller-supplied Action from doInBackground and reports the start and end to an optional
 * TaskListener. finishTask then drops both the action and the listener, so a reused instance needs
 * setAction and setListener again.
 */
package com.gartetor.task;

public class CallbackTask extends MyAsyncTask<Void, Void, Void> {

    public static interface Action {
        public void run();
    }

    private Action action;

    private TaskListener listener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runAction(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishTask(result);
    }

    /**
     * Runs the action only if one is set. The result is always null, since the task type carries
     * no value.
     */
    protected Void runAction(Void... p0) {
        if (action != null) {
            action.run();
        }
        return null;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    protected void finishTask(Void result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        // Both fields are cleared only after the listener has been told, so the listener still
        // runs on this call.
        this.action = null;
        this.listener = null;
    }

    @Override
    public TaskListener getListener() {
        return listener;
    }

    @Override
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }
}
