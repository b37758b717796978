/*
 * A dialog that shows one of three layouts from a single inflated view, chosen by the constructor:
 * a plain message, a single-choice list, or a message above a list. onCreate makes the parts for
 * that mode visible, hides the negative button when cancelExit is false, and sizes the window from
 * dimension resources. Pressing the positive button calls the listener and then dismisses. The
 * selected list row is kept in the static currentItem, so it is shared by all instances and can
 * still be read after the dialog closes.
 */
package com.renvevel.dvrPublic.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.adapter.DialogChoiceAdapter;

public class DialogUtils extends Dialog implements View.OnClickListener {


    private Context mContext;
    private int mType;
    public final static int DIALOG_TYPE_SELECT = 0;
    public final static int DIALOG_TYPE_MESSAGE = 1;
    public final static int DIALOG_TYPE_CHECKBOX = 2;
    private String mMessage;
    private View mRoot;
    private ListView mItemList;
    private TextView mMsgView;
    private TextView mTitleView;
    private Button mNegativeBtn;
    private Button mPositiveBtn;
    /**
     * Selected row in select mode, set by the select constructor and by each row tap.
     */
    public static int currentItem;

    public static boolean mIsDismiss = false;
    private OnDialogButtonClickListener onDialogButtonClickListener;
    /**
     * True shows a negative button that only dismisses; false leaves the positive button alone.
     */
    private boolean cancelExit;
    private String dialogTitle;
    private DialogChoiceAdapter mAdapter;
    private View mLine;


    /**
     * Message mode shows only the message text and sets no adapter.
     */
    public DialogUtils(Context context, String message, boolean cancelExit, String dialogTitle, OnDialogButtonClickListener onDialogButtonClickListener) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.mType = DIALOG_TYPE_MESSAGE;
        this.mMessage = message;
        this.cancelExit = cancelExit;
        this.dialogTitle = dialogTitle;
        this.onDialogButtonClickListener = onDialogButtonClickListener;
    }

    /**
     * Select mode; itemIndex preselects a row by writing the static currentItem.
     */
    public DialogUtils(Context context, boolean cancelExit, String dialogTitle, DialogChoiceAdapter adapter, int itemIndex, OnDialogButtonClickListener onDialogButtonClickListener) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.mType = DIALOG_TYPE_SELECT;
        this.cancelExit = cancelExit;
        this.dialogTitle = dialogTitle;
        this.mAdapter = adapter;
        this.onDialogButtonClickListener = onDialogButtonClickListener;
        currentItem = itemIndex;
    }

    /**
     * Checkbox mode shows the message above the adapter's list without the divider line and leaves
     * currentItem unchanged.
     */
    public DialogUtils(Context context, String message, boolean cancelExit, String dialogTitle, DialogChoiceAdapter adapter, OnDialogButtonClickListener onDialogButtonClickListener) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.mType = DIALOG_TYPE_CHECKBOX;
        this.mMessage = message;
        this.cancelExit = cancelExit;
        this.dialogTitle = dialogTitle;
        this.mAdapter = adapter;
        this.onDialogButtonClickListener = onDialogButtonClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All modes share this one layout; the switch below only chooses which parts are shown.
        mRoot = View.inflate(mContext, R.layout.dialog_common, null);
        mTitleView = mRoot.findViewById(R.id.dialog_title);
        mMsgView = mRoot.findViewById(R.id.message);
        mLine = mRoot.findViewById(R.id.line);
        mItemList = mRoot.findViewById(R.id.item_list);
        mNegativeBtn = mRoot.findViewById(R.id.btn_negative);
        mPositiveBtn = mRoot.findViewById(R.id.btn_positive);
        mPositiveBtn.setOnClickListener(this);

        switch (mType) {
            case DIALOG_TYPE_SELECT:
                mItemList.setVisibility(View.VISIBLE);
                initSelectView();
                break;
            case DIALOG_TYPE_MESSAGE:
                mMsgView.setVisibility(View.VISIBLE);
                mMsgView.setText(mMessage);
                break;
            case DIALOG_TYPE_CHECKBOX:
                initCheckboxView();
                mLine.setVisibility(View.GONE);
                mMsgView.setVisibility(View.VISIBLE);
                mItemList.setVisibility(View.VISIBLE);
                mMsgView.setText(mMessage);
                break;
        }

        // With a single button, the positive button gets a different background drawable.
        if (!cancelExit) {
            mNegativeBtn.setVisibility(View.GONE);
            mPositiveBtn.setBackgroundResource(R.drawable.shape_radius_bottom_blue);
        } else {
            mNegativeBtn.setOnClickListener(this);
        }

        // A null title hides both the title and the divider line.
        if (dialogTitle != null) {
            mTitleView.setText(dialogTitle);
        } else {
            mTitleView.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        }

        setContentView(mRoot);
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.dialog_height);
        layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.dialog_width);
        // In select mode the height is the row height times (item count + 2), e.g. 3 items with a
        // 40px row give 200px; mAdapter must be set here.
        if (mType == DIALOG_TYPE_SELECT) {
            layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.dialog_select_item_height)
                    * (mAdapter.getCount() + 2);
        }
        window.setAttributes(layoutParams);
    }

    private void initSelectView() {
        mItemList.setAdapter(mAdapter);
        // A tap only records the row and redraws the list; the dialog stays open until a button is
        // pressed.
        mItemList.setOnItemClickListener((adapterView, view, pos, l) -> {
            currentItem = pos;
            mAdapter.notifyDataSetChanged();
        });
    }

    private void initCheckboxView() {
        mItemList.setAdapter(mAdapter);
        // No item click listener is set in this mode, so taps reach only what the adapter's row
        // views handle.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only the positive button calls the listener, so the listener must not be null whenever
        // that button can be pressed; both buttons dismiss.
        if (view.getId() == R.id.btn_positive) {
            onDialogButtonClickListener.onDialogButtonClick();
        }
        dismiss();

    }

    public interface OnDialogButtonClickListener {

        void onDialogButtonClick();
    }

}
