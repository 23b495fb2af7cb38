/*
 * Collects an account name and password and hands them to LoginPresenterImpl, which is built with
 * this activity as its LoginView and can use showProgress and onLoginSuccess. The name field is
 * prefilled from the stored view state, and both fields react to a tap on their right-hand
 * drawable: the name field clears, the password field toggles visibility. After a successful login
 * the local and file stores are initialised, then either the root folder list opens or the
 * activity returns result 1 to its caller.
 */
package business.surdoc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import business.surdoc.presenter3.LoginPresenterImpl;
import business.solroza.presenter3.ResultCallback;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.surdoc.view.LoginView;

import com.obnotro.utils.Logger2;

/**
 * A login screen that offers login via address/password.
 */
public class LoginActivity extends BaseActivity implements LoginView {

    // UI references.
    private AutoCompleteTextView usernameInput;
    private EditText passwordInput;
    private View progressView;
    private ResultCallback presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        progressView = findViewById(R.id.progressBar);
        // Set up the login form.
        View configButton = findViewById(R.id.config_btn);
        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config button opens NetConfigActivity on top of the login screen without
                // closing it.
                startActivity(new Intent(LoginActivity.this, NetConfigActivity.class));
            }
        });
        usernameInput = (AutoCompleteTextView) findViewById(R.id.username);
        usernameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's next action moves focus to the password field and is consumed;
                // other actions fall through to default handling.
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.requestFocus();
                    return true;
                }
                return false;
            }
        });

        usernameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int  DRAWABLE_RIGHT = 2;
                // Index 2 of getCompoundDrawables is the right-hand drawable; without one, the
                // touch is left to normal handling.
                final Drawable drawableRight = usernameInput.getCompoundDrawables()[DRAWABLE_RIGHT];


                if (drawableRight == null) {
                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // A release within the drawable's width of the right edge, inside the padding,
                // clears the name; returning false in every case keeps normal cursor and focus
                // handling.
                if (event.getX() > usernameInput.getWidth() - usernameInput.getPaddingRight() - drawableRight.getIntrinsicWidth()) {
                    usernameInput.setText("");
                }

                return false;
            }
        });

        usernameInput.setText(ServiceLocator.getInstance().getViewState().getAccount());

        passwordInput = (EditText) findViewById(R.id.password);

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The done action hides the keyboard if it is active, then submits exactly as the
                // sign-in button does.
                if (id == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
                    }
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                final Drawable drawable = passwordInput.getCompoundDrawables()[DRAWABLE_RIGHT];
                if (drawable == null) {
                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                if (event.getX() > passwordInput.getWidth() - passwordInput.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    // Type 144 counts as the revealed state: any other type, including the
                    // layout's initial one, becomes 144, and 144 becomes 129.
                    final int isVisable = (passwordInput.getInputType() == 144 ? 1 : 0);

                    // toggle between visible and hidden password input
                    if (isVisable == 0) {
                        passwordInput.setInputType(144);
                    } else {
                        passwordInput.setInputType(129);
                    }
                    passwordInput.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//恢复Pwdtext的字形样式
                    passwordInput.setSelection(passwordInput.getText().toString().length()); //将光标移至文字末尾

                }
                return false;

            }
        });


        Button mSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        Intent callingIntent = this.getIntent();
        String action = callingIntent.getAction();
        if (action != null) {
            action.equals(Intent.ACTION_VIEW);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Attempts to sign in with the account specified by the login form.
     */
    private void attemptLogin() {

        // Reset errors.
        usernameInput.setError(null);
        // No checks happen here; the presenter's onResult receives both raw strings, even when
        // empty.
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        presenter.onResult(username, password);


    }


    @Override
    public void showProgress(boolean show) {
        if (show) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoginSuccess() {
        Logger2.info("LoginActivity", "loginOK");
        // Both stores are initialised before either navigation path runs.
        ServiceLocator.getInstance().getLocalStore().init();
        ServiceLocator.getInstance().getFileStore().init();
        // IS_GO_ROOT defaults to true, so only a caller that passes false gets result 1 back
        // instead of the root list.
        if (this.getIntent().getBooleanExtra("IS_GO_ROOT", true)) {

            goToRootPage();
        } else {
            returnToShareFile();
        }

    }

    private void returnToShareFile() {
        Logger2.info("LoginActivity", "backShareFilePage");
        setResult(1);
        finish();
    }

    private void goToRootPage() {
        Logger2.info("LoginActivity", "goRootPage");
        Intent intent = new Intent(this, MainListActivity.class);
        // The root folder, created with 0, goes under BUNDLE_FOLDER, and finish takes login off
        // the back stack so back from the list does not return here.
        intent.putExtra("BUNDLE_FOLDER", SurUtil.createRootFolder(0));
        startActivity(intent);
        finish();
    }

    @Override
    protected void initPresenter() {
        this.presenter = new LoginPresenterImpl(this);
    }

    /**
     * Returns null, as createTitleBar does: this screen supplies neither a title view nor a custom
     * title bar, and onCreate hides the action bar.
     */
    @Override
    protected TextView getTitleView() {
        return null;
    }

    @Override
    protected View createTitleBar() {
        return null;
    }

}
