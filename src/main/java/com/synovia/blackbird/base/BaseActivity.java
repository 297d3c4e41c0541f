/*
 * Base for the app's fragment activities. It sets up a title-less RGBA_8888 window, keeps the
 * fragment manager and a self reference, and offers helpers for starting activities and
 * package-scoped services, hiding the keyboard, showing one reusable progress dialog, replacing
 * fragments with optional animations and showing custom-layout toasts. All dialog helpers share
 * one lazily created ProgressDialog. The toast helpers pick a layout and decide whether to prefix
 * the text with an error code.
 */
package com.synovia.blackbird.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synovia.blackbird.R;
import com.synovia.blackbird.media.VibratorUtil;
import com.synovia.blackbird.support.Constant;

public class BaseActivity extends FragmentActivity{

    protected FragmentManager fragmentManager;
    protected ProgressDialog progressDialog;
    /**
     * Self reference used as the Context for toasts and vibration.
     */
    protected BaseActivity act;

    public static final int REQUEST_CONNECT_DEVICE = 1;
    protected static final int REQUEST_ENABLE_BT = 2;
    protected static final int REQUEST_PAIRED_DEVICE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // requestWindowFeature must run before content is added, so subclasses should call
        // setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        fragmentManager = getSupportFragmentManager();
        act = this;
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setContentView(View root) {
        super.setContentView(root);
    }

    public void hideKeyboard(EditText edit) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * Extras are copied into the intent only when a bundle is given; a null bundle starts the
     * activity without extras.
     */
    public void startActivity(Class<? extends Activity> targetClazz, Bundle bundle) {
        Intent intent = new Intent(this, targetClazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivity(Class<? extends Activity> targetClazz) {
        startActivity(targetClazz, null);
    }

    /**
     * Setting the package makes the action-only intent explicit to this app, which newer Android
     * versions require for startService and stopService.
     */
    public void ExplicitStartService(String action)
    {
        Intent mIntent = new Intent();
        mIntent.setAction(action);
        mIntent.setPackage(getPackageName());
        startService(mIntent);
    }

    public void ExplicitStopService(String action)
    {
        Intent mIntent = new Intent();
        mIntent.setAction(action);
        mIntent.setPackage(getPackageName());
        stopService(mIntent);
    }

    /**
     * Creates the dialog once, non-cancelable, with a key listener that dismisses it on back
     * press. Every call then resets the message to the first argument or, when there are no
     * arguments, to the default loading text.
     */
    private void createProgressDialog(String... message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismissDefaultDialog();
                    }
                    // Returning false lets the key event continue, but the dialog is
                    // non-cancelable, so back has no other effect on it.
                    return false;
                }
            });
        }
        if (message != null && message.length > 0) {
            progressDialog.setMessage(message[0]);
        } else {
            progressDialog.setMessage("加载中，请稍候...");
        }
    }

    public void showDefaultDialog(String msg) {
        // getDefaultDialog is called twice here; both calls set the same message and return the
        // same dialog, so the dialog is shown once with msg.
        if (!getDefaultDialog(msg).isShowing()) {
            getDefaultDialog(msg).show();
        }
    }

    public void dismissDefaultDialog() {
        // Calling getDefaultDialog with no arguments also resets the message to the default text
        // before the dialog is dismissed.
        if (getDefaultDialog().isShowing()) {
            getDefaultDialog().dismiss();
        }
    }

    public ProgressDialog getDefaultDialog(String... msg) {
        createProgressDialog(msg);
        return progressDialog;
    }

    public void replaceFragmentWithDefaultAnimation(int id, Fragment fragment, boolean addBackStack) {
        replaceFragment(id, fragment, addBackStack,
                R.anim.right_to_left_in, R.anim.right_to_left_out,
                R.anim.left_to_right_in, R.anim.left_to_right_out);
    }

    /**
     * An enter value of Integer.MIN_VALUE means no custom animations. A fragment that is already
     * added is only shown, with no replace and no back-stack entry. Otherwise it replaces the
     * container's content and is pushed on the back stack if addBackStack is set.
     */
    public void replaceFragment(int id, Fragment fragment, boolean addBackStack,
                                int enter, int exit, int popEnter, int popExit) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (enter != Integer.MIN_VALUE) {
            ft.setCustomAnimations(enter, exit, popEnter, popExit);
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            if (addBackStack) {
                ft.addToBackStack(null);
            }
            ft.replace(id, fragment);
        }
        // commitAllowingStateLoss lets the transaction run even after onSaveInstanceState, though
        // the change may then be lost when state is restored.
        ft.commitAllowingStateLoss();
    }

    public void replaceFragment(int id, Fragment fragment, boolean addBackStack) {
        replaceFragment(id, fragment, addBackStack, Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public void makeText(String text) {
        toastShow(R.layout.zyky_success_toast, Constant.SUCCESS_OK, text);
    }

    public void makeWarningText(String text) {
        toastShow(R.layout.zyky_warning_toast, Constant.SUCCESS_OK, text);
    }

    public void makeErrorText(int errorCode, String text) {
        // Vibrates for 500 ms before showing the failure toast.
        VibratorUtil.Vibrate(act, 500L);
        toastShow(R.layout.zyky_failure_toast, errorCode, text);
    }

    /**
     * Inflates the given layout, which must contain a TextViewInfo TextView. With SUCCESS_OK the
     * text is shown alone; any other code is prefixed, so code 404 with "fail" shows "404,fail".
     */
    private void toastShow(int resID, int errorCode, String text) {
        View toast_root = getLayoutInflater().inflate(resID, null);
        Toast toast = new Toast(act);
        toast.setView(toast_root);
        TextView tvInfo = toast_root.findViewById(R.id.TextViewInfo);
        if (errorCode == Constant.SUCCESS_OK) {
            tvInfo.setText(text);
        } else {
            tvInfo.setText(String.valueOf(errorCode) + "," + text);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

}
