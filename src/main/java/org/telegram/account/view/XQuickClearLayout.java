/*
 * Gives the first EditText child of this FrameLayout a clear button that sits at the right edge
 * and is vertically centred. The button lives in its own wrapper FrameLayout, which is created in
 * the constructor when clearing is allowed. onFinishInflate finds the EditText, attaches a
 * TextWatcher and raises the wrapper above the inflated children. Each text change recomputes
 * whether the button shows. onMeasure sizes the wrapper and widens the EditText's right padding by
 * the wrapper's width, so typed text stops short of the button.
 */
package org.telegram.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.telegram.messenger.R;

/**
 * 一个自定义FrameLayout，当其中包含一个EditText时，让EditText拥有快速清空按钮，使用ImageView
 * 实现，点击后清空EditText里面的内容。
 */
public class XQuickClearLayout extends FrameLayout {

	static final String TAG = "XQuickClearLayout";

	/**
	 * Starts false, so the setAllowQuickClear(true) call in init counts as a change and really
	 * adds the button.
	 */
	private boolean mAllowQuickClear;                      //是否允许显示快速清空按钮
	private EditText mEditText;                            //内部包含的EditText
	private View.OnClickListener mQuickClearBtnClickListener;
	private Drawable mQuickClearDrawable;                  //快速清空按钮的图标
	/**
	 * Captured once, the first time padding is updated with an EditText present, and never
	 * re-read; later padding set directly on the EditText is replaced by these values plus the
	 * button width.
	 */
	private Rect mEditTextPadding;                         //EditText原始的padding值，在改变padding值时使用
	private ImageView mQuickClearBtn;                      //快速清空按钮
	private FrameLayout mQuickClearBtnWrapper;             //快速清空按钮的容器
	//为true时强制显示快速清空按钮，与输入字符长度无关；每次更新按钮可见性后重置为false
	private boolean mForceQuickClearVisible;
	private OnXQuickTextChangeListener mXQuickTextChangeListener;

	public XQuickClearLayout(Context context) {
		this(context, null);
	}

	public XQuickClearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XQuickClearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		// Attributes are read by position in R.styleable.XQuickClearLayout: index 0 is the allow
		// flag, which defaults to true, and index 1 is the icon.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XQuickClearLayout);
		boolean allowQuickClear = typedArray.getBoolean(0, true);
		mQuickClearDrawable = typedArray.getDrawable(1);
		typedArray.recycle();

		if (mQuickClearDrawable == null)
			mQuickClearDrawable = getResources().getDrawable(R.drawable.delete_circle);

		setAllowQuickClear(allowQuickClear);
	}

	/**
	 * 添加快速清空的ImageView按钮
	 */
	private void addQuickClearBtn(Context context) {

		mQuickClearBtn = new ImageView(context);
		mQuickClearBtnWrapper = new FrameLayout(context);

		updateQuickClearBtnBackground();

		mQuickClearBtn.setScaleType(ImageView.ScaleType.CENTER);
		mQuickClearBtn.setImageDrawable(mQuickClearDrawable);
		// Raw pixels, not dp: 20 px left and right, 10 px top and bottom.
		int padding = 20;
		mQuickClearBtn.setPadding(padding, padding / 2, padding, padding / 2);
		FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		mQuickClearBtnWrapper.addView(mQuickClearBtn, layoutParams);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		addView(mQuickClearBtnWrapper, layoutParams);

		mQuickClearBtn.setOnClickListener(new QuickClearClickListener());
		// During construction mEditText is still null, so this leaves the wrapper INVISIBLE until
		// an EditText is set.
		updateQuickClearBtnVisible();
	}

	private void updateQuickClearBtnBackground() {

		if (mQuickClearBtn != null) {

			// Clearing first means no earlier background survives if the theme attribute gives no
			// resource; this runs again after every click.
			mQuickClearBtn.setBackgroundResource(0);

			TypedValue typedValue = new TypedValue();
			getContext().getTheme().resolveAttribute(com.vm.shadowsocks.R.attr.selectableItemBackgroundBorderless, typedValue, true);
			if (typedValue.resourceId != -1)
				mQuickClearBtn.setBackgroundResource(typedValue.resourceId);
		}
	}

	private void removeQuickClearBtn() {

		if (mQuickClearBtnWrapper != null) {
			// Both fields are nulled together, so later updates treat the button as absent and the
			// next padding update restores the original right padding.
			mQuickClearBtnWrapper.removeView(mQuickClearBtn);
			removeView(mQuickClearBtnWrapper);
			mQuickClearBtn = null;
			mQuickClearBtnWrapper = null;
		}
	}

	/**
	 * 更新快速清空按钮的可见性，还有就是更新Edit的padding值
	 */
	private void updateQuickClearBtnVisible() {

		if (mQuickClearBtnWrapper != null) {
			if (mEditText != null) {
				// INVISIBLE keeps the wrapper's space, and updateEditTextPadding drops the extra
				// padding only for GONE. So the EditText keeps the same right padding whether the
				// button is shown or hidden.
				if (mForceQuickClearVisible || mEditText.getText().length() > 0)
					mQuickClearBtnWrapper.setVisibility(VISIBLE);
				else
					mQuickClearBtnWrapper.setVisibility(INVISIBLE);
			}
			else {
				mQuickClearBtnWrapper.setVisibility(INVISIBLE);
			}
		}
		// The force flag lasts for one update only; the next text change must request it again.
		mForceQuickClearVisible = false;

		updateEditTextPadding();
	}

	private void updateEditTextPadding() {

		if (mEditText != null) {

			if (mEditTextPadding == null) {
				mEditTextPadding = new Rect(mEditText.getPaddingLeft(), mEditText.getPaddingTop(), mEditText.getPaddingRight(), mEditText.getPaddingBottom());
			}

			if (mQuickClearBtnWrapper == null || mQuickClearBtnWrapper.getVisibility() == View.GONE) {
				mEditText.setPadding(mEditTextPadding.left, mEditTextPadding.top,
						mEditTextPadding.right, mEditTextPadding.bottom
				);
			} else {
				// Example: an original right padding of 8 px and a wrapper measured at 60 px give
				// 68 px.
				mEditText.setPadding(mEditTextPadding.left, mEditTextPadding.top,
						mEditTextPadding.right + mQuickClearBtnWrapper.getMeasuredWidth(), mEditTextPadding.bottom
				);
			}
		}
	}

	protected void setEditText(EditText mEditText) {
		this.mEditText = mEditText;
		if (this.mEditText != null) {
			// Each call adds another watcher to the given EditText; none is removed.
			this.mEditText.addTextChangedListener(new XQuickTextWatcher());
		}
		updateQuickClearBtnVisible();
	}

	/**
	 * 设置是否允许显示快速清空按钮
	 *
	 * @param allowQuickClear false：去掉快速清空按钮
	 */
	public void setAllowQuickClear(boolean allowQuickClear) {

		// Acting only on a change keeps repeated true calls from adding a second button.
		if (allowQuickClear != mAllowQuickClear) {

			mAllowQuickClear = allowQuickClear;
			if (this.mAllowQuickClear) {
				addQuickClearBtn(getContext());
			} else {
				removeQuickClearBtn();
			}
		}
	}

	public void setQuickClearBtnClickListener(View.OnClickListener quickClearBtnClickListener) {
		this.mQuickClearBtnClickListener = quickClearBtnClickListener;
	}

	public void setXQuickTextChangeListener(OnXQuickTextChangeListener _xTextChangeListener) {
		mXQuickTextChangeListener = _xTextChangeListener;
	}

	public void setForceQuickClearVisible(boolean forceQuickClearVisible) {
		mForceQuickClearVisible = forceQuickClearVisible;
		updateQuickClearBtnVisible();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		//XML布局解析完毕后查找内部的第一个EditText
		int childCount = getChildCount();
		// Only direct children are checked, and the search stops at the first EditText.
		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			if (child instanceof EditText) {
				setEditText((EditText) child);
				break;
			}
		}

		if (mQuickClearBtnWrapper != null) {
			// The wrapper was added in the constructor, before the XML children, so it would sit
			// below them. Moving it to the top makes it draw over the EditText and receive touches
			// first.
			mQuickClearBtnWrapper.bringToFront();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The children are measured first, so the button's measured width is available below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int selfHeight = getMeasuredHeight();
		if (mQuickClearBtnWrapper != null) {
			ViewGroup.LayoutParams layoutParams = mQuickClearBtnWrapper.getLayoutParams();
			if (layoutParams != null) {
				// Width is the button width, stretched towards a square of the layout's height but
				// capped at twice the button width. Example: with a 60 px button, a 48 px height
				// gives max(60, 48) = 60, and a 100 px height gives 100. The new params take
				// effect on the next measure pass.
				layoutParams.width = Math.max(mQuickClearBtn.getMeasuredWidth(), Math.min(selfHeight, mQuickClearBtn.getMeasuredWidth() * 2));
				layoutParams.height = selfHeight;
			}
		}

		//测量后同步更新EditText的padding值
		updateEditTextPadding();
	}

	private class QuickClearClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The external listener runs before clearing, so it still sees the old text.
			if (mQuickClearBtnClickListener != null) {
				mQuickClearBtnClickListener.onClick(v);
			}
			if (mEditText != null) {
				// Clearing fires the TextWatcher, which hides the button unless the change
				// listener forces it visible.
				mEditText.setText(null);
				mEditText.requestFocus();
			}

			updateQuickClearBtnBackground();
		}
	}

	/**
	 * Asked on every text change; returning true keeps the button visible even when the text is
	 * empty.
	 */
	public interface OnXQuickTextChangeListener {

		/**
		 * 是否强制快速清空按钮显示，这个消息是在 TextWatcher.onTextChanged()事件中返回的
		 */
		boolean shouldForceShowQuickClear(CharSequence s, int start, int before, int count);
	}

	private class XQuickTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mXQuickTextChangeListener != null) {
				// Without a listener the flag is already false here, because every visibility
				// update resets it.
				mForceQuickClearVisible = mXQuickTextChangeListener.shouldForceShowQuickClear(s, start, before, count);
			}
			updateQuickClearBtnVisible();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
