/*
 * Edits a file's description in one text field and saves it through the presenter. The presenter
 * fills the field through showData and is called on every user edit through afterTextChanged. It
 * also decides in canExit whether back may leave, and receives the text when OK is pressed. A bus
 * event with tag 57 closes the page.
 */
package business.surdoc;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import business.surdoc.presenter3.DescriptionEditPresenter;
import business.surdoc.presenter3.DescriptionPresenter;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;
import business.solroza.view3.SettingsView;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;

@UseRxBus
public class DescriptionActivity extends BaseActivity implements
      TextWatcher, View.OnClickListener, SettingsView{

   private TextView titleText;
   private DescriptionPresenter presenter;
   private View progressBar;
   private Button saveButton;
   private EditText contentEdit;


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_description);
      progressBar = findViewById(R.id.progressBar);
      contentEdit = (EditText) findViewById(R.id.editText);
      contentEdit.addTextChangedListener(this);
      presenter.showDescription();
   }

   @Override
   protected TextView getTitleView() {
      return titleText;
   }

   @Override
   protected View createTitleBar() {
      View titleBar = View.inflate(this, R.layout.path_title_bar, null);
      titleBar.findViewById(R.id.actionbar_back_Btn).setOnClickListener(this);
      titleText = (TextView) titleBar.findViewById(R.id.title_tv);
      titleText.setText(R.string.edit_description);
      saveButton = (Button) titleBar.findViewById(R.id.right_btn);
      saveButton.setVisibility(View.VISIBLE);
      saveButton.setText(R.string.ok);
      saveButton.setOnClickListener(this);

      return titleBar;
   }


   @Override
   public void showProgress(boolean show){
      Log.e("DescriptionActivity", "showProgress:" + show);
      if (show) progressBar.setVisibility(View.VISIBLE);
      else {
            progressBar.setVisibility(View.GONE);
        }
   }

   @Override
   public void showData(DescriptionPresenter.DescriptionState state){
       // 这里不能直接 contentEdit.setText(content) 目前通过加/移除 TextChangedListener 来处理
       contentEdit.removeTextChangedListener(this);
       contentEdit.setText(state.getDescription());
       contentEdit.addTextChangedListener(this);
       // Puts the cursor at the end: "abc" gives 3. An empty or null description gives 0, since
       // TextUtils.isEmpty also covers null.
       contentEdit.setSelection(TextUtils.isEmpty(state.getDescription()) ? 0 : state.getDescription().length());
   }

    @Override
    protected void initPresenter() {
        Bundle bundle = getIntent().getExtras();
        // The file and its source both come from the intent extras under BUNDLE_FILE and
        // BUNDLE_SOURCE.
        presenter = new DescriptionEditPresenter(this, (FileInfo)bundle.getSerializable("BUNDLE_FILE"), (Source)bundle.getSerializable("BUNDLE_SOURCE"));
    }

    @Override
    public void onBackPressed(){
      // Back leaves only when canExit returns true; the title bar's back button also goes through
      // this check.
      if(!presenter.canExit())return;
      super.onBackPressed();
   }

   @Override
   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.actionbar_back_Btn:
            onBackPressed();
            break;
            case R.id.right_btn:
                // OK sends the field's current text as the new description.
                presenter.updateDescription(contentEdit.getText().toString());
                break;
         default:
            break;
      }
   }

    @Override
    protected void onResume() {
        super.onResume();
        // The tag 57 subscription below is delivered only between onResume and onPause.
        RxBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RxBus.getInstance().unRegister(this);
    }

    /**
     * Event 57 on the main thread closes the page whatever the boolean carries.
     */
    @Subscribe(tag = 57, thread = EventThread.MAIN_THREAD)
    public void onGiveUpClick(boolean giveUp) {
        Log.e("DescriptionActivity", "onGiveUpClick");
        this.finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each user edit. showData detaches this listener while it fills the field, so
        // loaded text does not trigger it.
        presenter.fetchDescription();
    }


}
