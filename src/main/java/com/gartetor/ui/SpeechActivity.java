/*
 * Activity that runs cloud speech recognition, shows recognized text as it arrives and returns
 * that text to its caller. Recognizer callbacks only post messages, and a Handler applies them to
 * the text, hint and wave view. When speech ends, the wave reverses, and once it finishes,
 * non-empty text leaves through onBackPressed. onBackPressed stops recognition and swaps in a
 * loading view. When that view's animation ends, it sets RESULT_OK with the text and the parsed
 * SpeechInfo, then finishes.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity;
import com.chaoxing.core.ResourceUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.document.ChineseWordInfo;
import com.gartetor.document.SpeechInfo;
import com.gartetor.document.WordInfo;
import com.gartetor.widget.HeartBeatShapeView;
import com.gartetor.widget.LoadingView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SpeechActivity";

    /**
     * Message codes posted by recognizerListener. MSG_RESULT_RECEIVED goes out before a result is
     * parsed and MSG_RESULT after, so pendingCount counts results announced but not yet appended.
     */
    private static final int MSG_RESULT = 0;

    private static final int MSG_VOLUME = 1;
    private static final int MSG_BEGIN = 2;
    private static final int MSG_END = 3;
    private static final int MSG_RESULT_RECEIVED = 4;
    private static final int MSG_NO_NETWORK = 5;

    /**
     * Holds only the most recent parsed result; each onResult overwrites it, and onBackPressed
     * returns it as the parcelObject extra.
     */
    protected SpeechInfo speechInfo;

    private TextView resultText;
    private HeartBeatShapeView heartBeatView;

    /**
     * True from a successful startRecognition until end of speech, an error or stopRecognition.
     * The start button's toggle and the volume hint check it.
     */
    private boolean listening;
    private SpeechRecognizer recognizer;
    /**
     * Cleared when onBackPressed replaces the layout with the loading view; onResume reloads the
     * speech layout only while it is false.
     */
    private boolean viewReady;

    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int msg) {
            Log.d(TAG, "SpeechRecognizer init() code = " + msg);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so
     * every view change below runs there, in posting order.
     */
    private Handler handler = new Handler() {

        // Records whether any non-empty text arrived; MSG_BEGIN resets it only while the text view
        // is still empty.
        private boolean hasResult;
        // Counts volume readings above 10. After more than 5 of them while listening, an empty
        // text view switches to the recognizing hint.
        private int loudCount = 0;
        // results announced but not yet appended to the text
        private int pendingCount = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String content = resultText.getText().toString();
            switch (msg.what) {
                case MSG_RESULT:
                    String result = (String) msg.obj;
                    if (result != null && !result.equals("")) {
                        hasResult = true;
                    }
                    // Results accumulate rather than replace, so pieces "ab" then "c" show as
                    // "abc".
                    resultText.setText(content + result);
                    pendingCount--;
                    break;
                case MSG_VOLUME:
                    // obtainMessage boxed the int volume, and the same level drives the wave
                    // height.
                    int volume = (Integer) msg.obj;
                    if (volume > 10) {
                        loudCount++;
                    }
                    if (loudCount > 5 && listening) {
                        if (content == null || content.equals("")) {
                            resultText.setHint("正在识别...");
                        }
                    }
                    heartBeatView.setTargetLevel(volume);
                    break;
                case MSG_BEGIN:
                    if (content == null || content.equals("")) {
                        hasResult = false;
                        loudCount = 0;
                        resultText.setHint("请开始讲话");
                    }
                    heartBeatView.startWave();
                    break;
                case MSG_END:
                    // The no-speech hint needs both no text so far and no announced result still
                    // waiting. Messages run in order, so a result announced before this point has
                    // already been counted.
                    if (!hasResult && pendingCount == 0) {
                        resultText.setHint("未识别出您的语音。");
                    }
                    // When the wave finishes, non-empty text leaves with the result. Empty text
                    // keeps the activity open so the user can press start again.
                    heartBeatView.reverseWave(new HeartBeatShapeView.OnBeatFinishListener() {

                        @Override
                        public void onBeatFinished() {
                            String content = resultText.getText().toString();
                            if (content != null && !content.equals("")) {
                                onBackPressed();
                            }
                        }
                    });
                    break;
                case MSG_RESULT_RECEIVED:
                    pendingCount++;
                    break;
                case MSG_NO_NETWORK:
                    resultText.setHint("没有网络");
                    break;
            }
        }
    };

    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] arg1) {
            handler.obtainMessage(MSG_VOLUME, volume).sendToTarget();
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            // Every result may carry text; the final callback also marks the end.
            handler.sendEmptyMessage(MSG_RESULT_RECEIVED);
            // parseResult creates the SpeechInfo before parsing, so on bad JSON it returns an
            // object holding whatever fields were set before the exception.
            SpeechInfo speechInfo = parseResult(result.getResultString());
            SpeechActivity.this.speechInfo = speechInfo;
            // Every cw entry of every ws slot is appended in order, so several candidates in one
            // slot would all be joined into the text.
            String content = "";
            if (speechInfo != null) {
                List<WordInfo> words = speechInfo.getWords();
                for (WordInfo wordInfo : words) {
                    List<ChineseWordInfo> chineseWordInfos = wordInfo.getChineseWordInfos();
                    for (ChineseWordInfo chineseWordInfo : chineseWordInfos) {
                        content += chineseWordInfo.getWord();
                        Log.d(TAG, "onResult " + chineseWordInfo.getWord() + ", " + chineseWordInfo.getScore());
                    }
                }
            }

            handler.obtainMessage(MSG_RESULT, content).sendToTarget();
            // The final result posts MSG_END after its text, so the end handling sees the appended
            // text.
            if (isLast) {
                handler.sendEmptyMessage(MSG_END);
            }
            Log.i(TAG, "onResult " + result.getResultString() + ", isLast " + isLast);
        }

        // Maps sn, ls, bg and end onto the sentence fields and turns each ws entry into a
        // WordInfo. Each of that entry's cw items becomes a ChineseWordInfo with word and score.
        // Missing scalar keys fall back through opt* to 0, false or an empty string.
        private SpeechInfo parseResult(String json) {
            SpeechInfo speechInfo = null;
            try {
                speechInfo = new SpeechInfo();
                JSONObject jsonObject = new JSONObject(json);
                speechInfo.setNumberOfSententce(jsonObject.optInt("sn"));
                speechInfo.setLastSententce(jsonObject.optBoolean("ls"));
                speechInfo.setBegin(jsonObject.optInt("bg"));
                speechInfo.setEnd(jsonObject.optInt("end"));

                JSONArray ws = jsonObject.optJSONArray("ws");
                for (int j = 0; j < ws.length(); j++) {
                    JSONObject wordObject = (JSONObject) ws.opt(j);
                    WordInfo wordInfo = new WordInfo();
                    wordInfo.setBegin(wordObject.optInt("bg"));

                    JSONArray cw = wordObject.optJSONArray("cw");
                    for (int k = 0; k < cw.length(); k++) {
                        ChineseWordInfo chineseWordInfo = new ChineseWordInfo();
                        JSONObject cwo = (JSONObject) cw.opt(k);
                        chineseWordInfo.setWord(cwo.optString("w"));
                        chineseWordInfo.setScore(cwo.optInt("sc"));
                        wordInfo.addChineseWordInfos(chineseWordInfo);
                    }
                    speechInfo.addWords(wordInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return speechInfo;
        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
        }

        @Override
        public void onError(SpeechError error) {
            Log.i(TAG, "onError " + error.getPlainDescription(true));
            // An error ends the session like end of speech does: the wave reverses, the no-speech
            // hint may show, and listening is cleared.
            handler.sendEmptyMessage(MSG_END);

            listening = false;
        }

        @Override
        public void onEndOfSpeech() {
            Log.i(TAG, "onEndOfSpeech");
            handler.sendEmptyMessage(MSG_END);

            listening = false;
        }

        @Override
        public void onBeginOfSpeech() {
            Log.i(TAG, "onBeginOfSpeech");
            handler.sendEmptyMessage(MSG_BEGIN);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "activity_speech"));

        initViews();

        // A fresh instance always has no recognizer here, so the utility and recognizer are
        // created once per activity.
        if (recognizer == null) {
            SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APPID");

            recognizer = SpeechRecognizer.createRecognizer(this, initListener);
        }

        // Recognition starts as soon as the screen opens; the wave view only serves as the view on
        // which the delayed start is posted.
        startRecognition(heartBeatView);
    }

    /**
     * The entry animations are posted to run on a later pass of the main loop, not inside
     * onCreate.
     */
    private void initViews() {
        viewReady = true;
        final View root = findViewById(ResourceUtils.getResourceId(this, "id", "rootLayout"));
        root.post(new Runnable() {

            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(SpeechActivity.this,
                        ResourceUtils.getResourceId(SpeechActivity.this, "anim", "alpha_in"));
                root.startAnimation(animation);
            }
        });
        final Button btnStartSpeech = (Button) findViewById(ResourceUtils.getResourceId(this, "id", "btnStartSpeech"));
        btnStartSpeech.post(new Runnable() {

            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(SpeechActivity.this,
                        ResourceUtils.getResourceId(SpeechActivity.this, "anim", "translate_btn_speak"));
                btnStartSpeech.startAnimation(animation);
            }
        });
        final Button btnEndSpeech = (Button) findViewById(ResourceUtils.getResourceId(this, "id", "btnEndSpeech"));
        btnEndSpeech.post(new Runnable() {

            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(SpeechActivity.this,
                        ResourceUtils.getResourceId(SpeechActivity.this, "anim", "translate_btn_end"));
                btnEndSpeech.startAnimation(animation);
            }
        });
        resultText = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "tvContent"));

        // Raised above their siblings so the buttons draw over the rest of the layout and receive
        // taps there.
        btnStartSpeech.bringToFront();
        btnEndSpeech.bringToFront();
        btnStartSpeech.setOnClickListener(this);
        btnEndSpeech.setOnClickListener(this);

        heartBeatView = (HeartBeatShapeView) findViewById(ResourceUtils.getResourceId(this, "id", "myHeartBeatShapeView"));
    }

    @Override
    protected void onResume() {
        SpeechUtility.getUtility().checkServiceInstalled();
        super.onResume();
        // This reloads the speech layout when the activity resumes after onBackPressed has swapped
        // in the loading view.
        if (!viewReady) {
            setContentView(ResourceUtils.getResourceId(this, "layout", "activity_speech"));
        }
    }

    @Override
    public void onBackPressed() {
        // Recognition is stopped before the layout is swapped. resultText still points to the old
        // TextView, whose text is read when the loading animation ends.
        viewReady = false;
        stopRecognition();
        final LoadingView loadingView = new LoadingView(this);
        setContentView(loadingView);
        // The end listener is attached in a posted runnable, after the loading view has been set
        // as content.
        loadingView.post(new Runnable() {

            @Override
            public void run() {
                loadingView.setAnimationEndListener(new LoadingView.OnAnimationEndListener() {

                    @Override
                    public void onAnimationEnd() {
                        String content = resultText.getText().toString();
                        if (content != null && !content.equals("")) {
                            Intent data = new Intent();
                            data.putExtra("result", content);
                            if (speechInfo != null) {
                                data.putExtra("parcelObject", speechInfo);
                            }
                            // With empty text no result is set, so the caller gets RESULT_CANCELED
                            // and no data.
                            setResult(RESULT_OK, data);
                        }
                        SpeechActivity.this.finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the wave view first; cancel then destroy shut down the recognizer if one was
        // created.
        heartBeatView.stop();
        super.onDestroy();
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == ResourceUtils.getResourceId(this, "id", "btnStartSpeech")) {
            // The start button toggles: it begins a session when idle and stops the current one
            // while listening.
            if (!listening) {
                startRecognition(v);
            } else {
                stopRecognition();
            }
        } else if (vId == ResourceUtils.getResourceId(this, "id", "btnEndSpeech")) {
            onBackPressed();
        }
    }

    /**
     * Unlike the MSG_END path, this reverses the wave with an empty completion, so the activity
     * stays open. It shows the no-speech hint when the text is empty, clears listening, and stops
     * and cancels the recognizer.
     */
    private void stopRecognition() {
        String content = resultText.getText().toString();
        if (content == null || content.equals("")) {
            resultText.setHint("未识别出您的语音。");
        }

        listening = false;
        Log.i(TAG, "stopListening");
        recognizer.stopListening();
        recognizer.cancel();
        heartBeatView.reverseWave(new HeartBeatShapeView.OnBeatFinishListener() {

            @Override
            public void onBeatFinished() {
            }
        });
    }

    private void startRecognition(View v) {
        // Without a network, only the hint changes and listening stays false, so the next press of
        // the start button tries again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            handler.sendEmptyMessage(MSG_NO_NETWORK);
            return;
        }

        listening = true;
        Log.i(TAG, "startListening");
        setRecognizerParameters();
        // listening becomes true 100 ms before the recognizer starts, so a button press in that
        // window calls stopRecognition.
        v.postDelayed(new Runnable() {

            @Override
            public void run() {
                recognizer.startListening(recognizerListener);
            }
        }, 100);
    }

    /**
     * Reapplied before each session: language and accent, the vad_bos and vad_eos values, the
     * asr_ptt flag and the audio save path.
     */
    public void setRecognizerParameters() {
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");
        recognizer.setParameter("vad_bos", "4000");
        recognizer.setParameter("vad_eos", "1000");
        recognizer.setParameter("asr_ptt", "1");
        recognizer.setParameter("asr_audio_path", "/sdcard/iflytek/wavaudio.pcm");
    }
}
