/*
 * Shows a banner that lies over the status bar of the top activity's decor view, slides down into
 * place and slides back up after a delay. show() attaches the root layout, waits for layout to
 * learn its height, moves it one height above the top and animates it in. When that slide ends, a
 * hide is scheduled and the swipe-and-click touch listener is installed. Timing runs through the
 * handler: HIDE starts slideOut, whose end posts DESTROY to detach the view, and the status-bar
 * messages switch the icon color on windows tagged as light. Construction has to happen on the
 * main thread.
 */
package com.allaren.dinosaur.toast;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.allaren.base.ActivityStack;
import com.allaren.base.tools.StatusBarUtils;
import com.allaren.base.util.Logger;
import com.allaren.base.util.TaskScheduler;
import com.allaren.base.widget.font.TextView;
import com.allaren.dinosaur.App;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.base.BaseActivity;
import com.allaren.dinosaur.common.DeviceUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class TopToast
{

	/**
	 * Both colors are read once, when the class loads, so App.appContext must already be set by
	 * then.
	 */
	public static final int errorColor = App.appContext.getResources().getColor(R.color.toast_bg_error);

	public static final int normalColor = App.appContext.getResources().getColor(R.color.toast_bg_normal);

	/**
	 * Used whenever setDuration receives zero or a negative value.
	 */
	private static int defaultDuration = 1500;

	private long duration = defaultDuration;

	private Window window;
	private ViewGroup container;
	protected TextView messageView;
	private RelativeLayout rootLayout;
	private View contentView;

	View.OnClickListener clickListener;

	/**
	 * Set true in show() and false as soon as slideOut begins, so a toast that is still sliding
	 * out already counts as not showing.
	 */
	private boolean showing;
	/**
	 * Measured in show() after layout. It is the distance the toast travels and the divisor for
	 * the slide durations.
	 */
	private int height;

	private ValueAnimator hideAnimator;

	ValueAnimator showAnimator;

	/**
	 * Bound to the looper of the thread that creates the toast, and the constructor rejects
	 * threads other than main, so every message runs on the UI thread.
	 */
	protected Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MsgWhat.HIDE:
					slideOut();
					break;

				case MsgWhat.SHOW:
					show();
					break;

				case MsgWhat.CHANGE_STATUS_BAR:
				case MsgWhat.CHANGE_STATUS_BAR_RESTORE:
					// only windows flagged with a light status bar need their icon color switched
					if (window != null)
					{
						Boolean tag = (Boolean) window.getDecorView().getTag(R.id.light_status_bar);
						if (tag != null && tag)
						{
							// CHANGE_STATUS_BAR, sent with the hide delay, passes true.
							// CHANGE_STATUS_BAR_RESTORE, sent at show time, passes false.
							boolean isLightColor = true;
							if (msg.what == MsgWhat.CHANGE_STATUS_BAR_RESTORE)
							{
								isLightColor = false;
							}
							StatusBarUtils.setStatusBarDarkIcon(window, isLightColor, false);
						}
					}
					break;

				case MsgWhat.DESTROY:
					if (container != null)
					{
						container.removeView(rootLayout);
					}
					break;
			}

			super.handleMessage(msg);
		}
	};

	private TopToastCallback callback;

	protected TopToast()
	{
		// Off the main thread, initView never runs and no views are built.
		if (TaskScheduler.isNotMainThread())
		{
			Logger.throwIllegalState("请不要再子线程中执行TopToast");
		}
		else
		{
			initView();
		}
	}

	private void applyTranslation(ValueAnimator animator)
	{
		float value = (float) animator.getAnimatedValue();
		rootLayout.setTranslationY(value);
	}

	private void slideIn(final boolean autoHide)
	{
		// Starting from the current offset covers two cases: the first entrance from -height, and
		// the snap back after a partial drag.
		showAnimator = ValueAnimator.ofFloat(rootLayout.getTranslationY(), 0);
		if (height > 0)
		{
			// The duration scales with the distance left. With height 100 and translation -40, it
			// is 0.4 × 300 = 120 ms, and a full height gives 300 ms. When height is 0, the
			// animator's default duration is kept.
			long dur = (long) (Math.abs(rootLayout.getTranslationY() / height) * 300);
			showAnimator.setDuration(Math.max(0, Math.min(dur, 300)));
		}
		showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animator)
			{
				float value = (float) animator.getAnimatedValue();
				rootLayout.setTranslationY(value);
			}
		});
		showAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Only the first entrance passes true. The snap-back in the touch listener passes
				// false, so it neither reschedules the hide nor installs a second touch listener.
				if (autoHide)
				{
					scheduleHide(duration);
					initTouchListener();
				}
			}

			@Override
			public void onAnimationStart(Animator animator)
			{
				rootLayout.setVisibility(View.VISIBLE);
			}
		});
		showAnimator.start();
	}

	public static TopToast make(String text)
	{
		TopToast toast = new TopToast();
		toast.setText(text);
		return toast;
	}

	public static TopToast makeError(String text)
	{
		return make(text).withBackgroundColor(errorColor);
	}

	private void initView()
	{
		rootLayout = new RelativeLayout(App.appContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rootLayout.setLayoutParams(params);

		contentView = createView(rootLayout);

		rootLayout.setBackgroundColor(normalColor);
		rootLayout.setClickable(true);

		if (contentView.getParent() == null)
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rootLayout.addView(contentView, layoutParams);
		}

		// leave room for the status bar, the toast is drawn over it
		int paddingTop = rootLayout.getPaddingTop() + StatusBarUtils.getStatusBarHeight(App.appContext);
		rootLayout.setPadding(rootLayout.getPaddingLeft(), paddingTop, rootLayout.getPaddingRight(), rootLayout.getPaddingBottom());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            rootLayout.setElevation(DeviceUtils.dpToPx(1));
        }
	}

	private void slideOut()
	{
		if (showAnimator != null && showAnimator.isRunning())
		{
			showAnimator.cancel();
		}

		// Keeps the division below away from zero when slideOut runs before a height was measured.
		if (height <= 0)
		{
			height = 1;
		}

		showing = false;

		hideAnimator = ValueAnimator.ofFloat(rootLayout.getTranslationY(), -height);
		// The time is proportional to the distance left. With height 100 and translation -40, it
		// is (100 − 40) / 100 × 300 = 180 ms, and a toast already fully up gets 0 ms.
		long dur = (long) (((float) (height - Math.abs(rootLayout.getTranslationY())) / height) * 300);
		hideAnimator.setDuration(Math.max(0, Math.min(dur, 300)));
		hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				applyTranslation(animation);
			}
		});
		hideAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The view is detached through the handler message rather than inside this
				// animator callback.
				handler.sendEmptyMessage(MsgWhat.DESTROY);
				if (callback != null)
				{
					callback.onHidden(TopToast.this, getType());
				}
			}
		});

		hideAnimator.start();

		// onHiding fires right after the hide animation starts, and onHidden follows when it ends.
		if (callback != null)
		{
			callback.onHiding(TopToast.this, getType());
		}
	}

	protected int getType()
	{
		// Type code passed to every TopToastCallback method. Subclasses may override it.
		return 1;
	}

	protected View createView(ViewGroup parent)
	{
		messageView = new TextView(App.appContext);
		// messageView is assigned first because setTextColor ignores a null view.
		setTextColor(Color.WHITE);

		messageView.setTextSize(13);
		messageView.setMaxLines(1);
		messageView.setIncludeFontPadding(false);
		messageView.setGravity(Gravity.CENTER);
		int pad = (int) DeviceUtils.dpToPx(10);
		messageView.setPadding(pad, pad, pad, pad);

		return messageView;
	}

	protected void setTextColor(@ColorInt int color)
	{
		if (messageView != null)
		{
			messageView.setTextColor(color);
		}
	}

	public void setDuration(long duration)
	{
		// The -1 that ToastManager passes lands here and gives 1500 ms.
		if (duration <= 0)
		{
			this.duration = defaultDuration;
		}
		else
		{
			this.duration = duration;
		}
	}

	public void setClickListener(View.OnClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	protected void setText(String text)
	{
		if (messageView != null)
		{
			messageView.setText(text);
		}
	}

	public final View getRootLayout()
	{
		return rootLayout;
	}

	public final TopToast withBackgroundColor(@ColorInt int color)
	{
		getRootLayout().setBackgroundColor(color);
		return this;
	}

	public final TopToast withText(String text)
	{
		setText(text);
		return this;
	}

	public final void scheduleHide(long delay)
	{
		if (delay < 0)
		{
			delay = this.duration;
		}

		// Clearing the pending messages first makes each call restart the countdown instead of
		// queuing a second hide.
		handler.removeMessages(MsgWhat.HIDE);
		handler.removeMessages(MsgWhat.CHANGE_STATUS_BAR);

		handler.sendEmptyMessageDelayed(MsgWhat.HIDE, delay);
		// The status-bar switch is given the same delay, so it lines up with the start of the
		// slide out.
		handler.sendEmptyMessageDelayed(MsgWhat.CHANGE_STATUS_BAR, delay);
	}

	public void show()
	{
		showing = true;

		Activity activity = ActivityStack.getInstance().getTopActivity();
		// The toast is shown unless the top activity is a BaseActivity that is already destroyed.
		// With no activity, any window and container stored earlier are reused.
		if (activity == null || !(activity instanceof BaseActivity) || !((BaseActivity) activity).isDestroyed())
		{
			if (activity != null)
			{
				this.window = activity.getWindow();
				this.container = (ViewGroup) window.getDecorView();
			}

			rootLayout.setVisibility(View.INVISIBLE);
			if (container != null)
			{
				// Detach from any earlier parent first, since addView throws when the view already
				// has one.
				ViewParent viewParent = rootLayout.getParent();
				if (viewParent != null && viewParent instanceof ViewGroup)
				{
					((ViewGroup) viewParent).removeView(rootLayout);
				}

				container.addView(rootLayout);
			}

			// the height is only known after layout, so start hidden above the screen and slide in then
			rootLayout.post(new Runnable()
			{
				@Override
				public void run()
				{
					height = rootLayout.getHeight();
					rootLayout.setTranslationY(-height);
					slideIn(true);
				}
			});

			// Sent at once, so the restore color applies while the toast enters. The opposite code
			// goes out later with the hide delay.
			handler.sendEmptyMessage(MsgWhat.CHANGE_STATUS_BAR_RESTORE);
		}
	}

	public boolean isShowing()
	{
		return showing;
	}

	protected void initTouchListener()
	{
		if (callback != null)
		{
			callback.onShown(this, getType());
		}

		getRootLayout().setOnTouchListener(new View.OnTouchListener()
		{
			private long downTime;
			public float downY;
			public float moveY;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				View view = getRootLayout();
				if (view != null)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							downTime = System.currentTimeMillis();
							downY = event.getY();
							break;

						case MotionEvent.ACTION_MOVE:
							moveY = event.getY();
							// Adds the finger's offset since ACTION_DOWN to the current
							// translation. Only values at or above the top edge and at most zero
							// are applied, so the toast can only be pushed upward, and only while
							// it is showing.
							float position = view.getTranslationY() + moveY - downY;
							if (position <= 0 && isShowing())
							{
								view.setTranslationY(position);
							}
							break;

						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							// dragged far enough up: dismiss, otherwise snap back
							if (view.getTranslationY() < -DeviceUtils.dpToPx(25))
							{
								scheduleHide(0);
							}
							else
							{
								slideIn(false);
							}

							// a short touch that barely moved counts as a click
							if (clickListener != null && view.getTranslationY() > -DeviceUtils.dpToPx(5) && System.currentTimeMillis() - downTime < 400)
							{
								clickListener.onClick(v);
							}
							break;
					}
				}
				// Returning false lets the clickable root layout still handle the event itself.
				return false;
			}
		});
	}

	public interface TopToastCallback
	{
		void onShown(TopToast toast, int type);
		void onHiding(TopToast toast, int type);
		void onHidden(TopToast toast, int type);
	}

	// message codes handled by the handler
	private interface MsgWhat
	{
		int HIDE = 1000;
		int SHOW = 2000;
		int DESTROY = 3000;
		int CHANGE_STATUS_BAR = 4000;
		int CHANGE_STATUS_BAR_RESTORE = 4001;
	}

}
