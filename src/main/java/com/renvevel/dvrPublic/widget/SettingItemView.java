/*
 * A settings row built by inflating setting_item into this FrameLayout, which is made up of an
 * icon, a title, a tips line, and either an enter arrow or a check-box switch. Every constructor
 * looks up the child views first. Constructors given XML attributes then apply the custom
 * attributes to those views. Callers read and set the switch state and the tips text at runtime
 * through the public methods.
 */
package com.renvevel.dvrPublic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.dvrPublic.R;

public class SettingItemView extends FrameLayout {

    private Context mContext;
    private View mContentView;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mTips;
    private ImageView mEnter;
    private CheckBox mSwitch;

    /**
     * Used when the view is created from code without attributes, so initCustomAttrs is skipped
     * and only the layout's own defaults for title, icon and switch apply.
     */
    public SettingItemView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        initCustomAttrs(context, attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
        initCustomAttrs(context, attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        initView();
        initCustomAttrs(context, attrs);
    }

    /**
     * Passing this as the root attaches the inflated children straight to this view. It must run
     * before initCustomAttrs, which uses the fields set here.
     */
    private void initView() {
        mContentView = inflate(mContext, R.layout.setting_item, this);
        mIcon = mContentView.findViewById(R.id.icon);
        mTitle = mContentView.findViewById(R.id.title);
        mTips = mContentView.findViewById(R.id.tips);
        mEnter = mContentView.findViewById(R.id.enter);
        mSwitch = mContentView.findViewById(R.id.switch_button);
    }

    private void initCustomAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        mTitle.setText(typedArray.getString(R.styleable.SettingItemView_settingTitle));
        // If no icon is given, installation_guide is used. The icon stays visible unless
        // settingIconVisible is false.
        mIcon.setImageResource(typedArray.getResourceId(R.styleable.SettingItemView_settingIcon, R.drawable.installation_guide));
        mIcon.setVisibility(typedArray.getBoolean(R.styleable.SettingItemView_settingIconVisible, true) ? View.VISIBLE : View.GONE);
        // When settingUseSwitch is false, neither view's visibility is changed, so the layout
        // decides whether the arrow or the switch shows.
        if (typedArray.getBoolean(R.styleable.SettingItemView_settingUseSwitch, false)) {
            mEnter.setVisibility(View.GONE);
            mSwitch.setVisibility(View.VISIBLE);
        }
        // Recycling must come after the last read from typedArray, because it releases the
        // attribute array.
        typedArray.recycle();
    }

    /**
     * This acts on the check box even if it is hidden, for example when settingUseSwitch was not
     * set.
     */
    public void setSwitchStatus(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public boolean getSwitchStatus() {
        return mSwitch.isChecked();
    }

    public void setTips(String text) {
        mTips.setText(text);
    }
}
