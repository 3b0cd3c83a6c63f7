/*
 * Shows a pronunciation practice dialog for one word. The speak button plays the word through the
 * host's text-to-speech service, and the voice button toggles speech recognition in the language
 * of the word's dictionary. Both services belong to a host BaseSpeechActivity. The fragment
 * registers itself as the recognizer's callback, shows the first recognized result and resizes an
 * indicator with the reported sound level. The word is kept in a field and in the arguments
 * bundle, and the instance is retained, so it survives recreation.
 */
package com.telritra.dict.lingoes.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.models.WordDefinition;
import com.telritra.dict.lingoes.services.Speech2TextService;
import com.telritra.dict.lingoes.services.Text2SpeechService;
import com.telritra.dict.lingoes.ui.activity.BaseSpeechActivity;

import java.util.ArrayList;

public class PronunciationDialog extends DialogFragment implements View.OnClickListener, Speech2TextService.SpeechCallback {

    /**
     * Set through setWord before showing, or restored from the arguments; while it is null every
     * click is ignored.
     */
    private WordDefinition word;
    private TextView targetText;
    private TextView userInputText;
    private ImageButton speakButton;
    private ImageButton voiceButton;
    private ImageView levelIndicator;

    private Speech2TextService speechService;
    private Text2SpeechService ttsService;

    /**
     * Pixel bounds for the level indicator, read from dimension resources in bindViews.
     */
    private int smallSize;
    private int largeSize;

    private void bindViews(View view) {
        targetText = (TextView) view.findViewById(R.id.tv_target);
        userInputText = view.findViewById(R.id.tv_user_input);
        speakButton = view.findViewById(R.id.btn_speak);
        voiceButton = view.findViewById(R.id.btn_voice_input);
        levelIndicator = (ImageView) view.findViewById(R.id.iv_speech_level);

        targetText.setText(word != null ? word.getWord() : "");

        speakButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);

        // Services are looked up here and again on any click that finds one of them missing.
        connectServices();

        smallSize = getResources().getDimensionPixelSize(R.dimen.voice_button_size);
        largeSize = getResources().getDimensionPixelSize(R.dimen.voice_button_layout_size);

        LingoesApplication.checkAudioPermission(getActivity());
    }

    /**
     * With smallSize 40 and largeSize 80 px, 0 dB gives 10^0 × 10 = 10, so 40 + 10 × 40 / 100 =
     * 44; 10 dB gives 100 and the full 80. The value is not clamped: louder levels make the
     * indicator larger than largeSize, and negative levels bring it close to smallSize.
     */
    private void updateLevel(float level) {
        // scale the indicator between the small and large size by the dB level
        double normalizedLevel = Math.pow(10, ((double) level / 10));
        normalizedLevel *= 10;
        int size = smallSize + (int) ((float) normalizedLevel * (largeSize - smallSize) / 100f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) levelIndicator.getLayoutParams();
        params.height = size;
        params.width = size;
        levelIndicator.setLayoutParams(params);
        levelIndicator.invalidate();
    }

    private void connectServices() {
        // With any other host both services stay null and the buttons have no effect.
        if (getActivity() instanceof BaseSpeechActivity) {
            speechService = ((BaseSpeechActivity) getActivity()).getSpeechService();
            if (speechService != null) {
                speechService.setCallback(this);
            }

            ttsService = ((BaseSpeechActivity) getActivity()).getTtsService();
        }
    }

    private void fitWindow() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getDialog().getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onSpeechStart() {
        voiceButton.setBackgroundResource(R.drawable.bg_round_btn_voice_input_active);
    }

    @Override
    public void onRmsChanged(float rmsDb) {
        updateLevel(rmsDb);
    }

    /**
     * Also stores the word in the arguments, reusing an existing bundle, so onCreateView can
     * restore it after the fragment is recreated; a null word changes only the field.
     */
    public void setWord(WordDefinition word) {
        this.word = word;
        if (word != null) {
            Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
            bundle.putSerializable("test_word", word);
            setArguments(bundle);
        }
    }

    @Override
    public void onError(String error) {
        // Resets the button and indicator; updateLevel(0) leaves the indicator at the 0 dB size,
        // slightly above smallSize.
        voiceButton.setBackgroundResource(R.drawable.bg_round_btn_voice_input_normal);
        updateLevel(0);
    }

    @Override
    public void onResults(ArrayList<String> results) {
        // Only the first result is shown; a null or empty list shows an ellipsis instead.
        if (results != null && results.size() > 0) {
            userInputText.setText(results.get(0));
        } else {
            userInputText.setText("...");
        }
    }

    @Override
    public void onSpeechEnd() {
        voiceButton.setBackgroundResource(R.drawable.bg_round_btn_voice_input_normal);
        updateLevel(0);
    }

    @Override
    public void onClick(View v) {
        if (word == null) {
            return;
        }

        if (v == speakButton) {
            if (ttsService == null) {
                connectServices();
            }

            if (ttsService != null) {
                ttsService.speak(word);
            }

        } else if (v == voiceButton) {
            if (speechService == null) {
                connectServices();
            }

            if (speechService != null) {
                // The same button stops a running session or starts one with the language code of
                // the dictionary's primary language; the active background is set at once instead
                // of waiting for onSpeechStart.
                if (speechService.isListening()) {
                    speechService.stop();
                } else {
                    speechService.start(LingoesApplication.getLanguageCode(word.getDictionary().getPrimaryLanguage()));
                    voiceButton.setBackgroundResource(R.drawable.bg_round_btn_voice_input_active);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        fitWindow();

        View view = inflater.inflate(R.layout.dialog_test_pronunciation, null);
        // Falls back to the copy that setWord put into the arguments when the field is empty.
        if (word == null && getArguments() != null) {
            word = (WordDefinition) getArguments().getSerializable("test_word");
        }

        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops recognition and unregisters this callback so the host's service no longer calls
        // into a destroyed dialog; the TTS reference is cleared only inside this branch.
        if (speechService != null) {
            speechService.stop();
            speechService.setCallback(null);
            speechService = null;
            ttsService = null;
        }
        super.onDestroy();
    }
}
