/*
 * Reuses one action toast for as long as it stays visible, and sends every show call through
 * showWithAction or showErrorWithAction. If the held toast still reports showing, those methods
 * give it new text, data, callback and duration and restart its hide timer, so no second toast is
 * stacked. Otherwise they build and show a new toast and hold it. The errorActive flag records
 * which background the held toast has, so a switch between normal and error fades over 200 ms. The
 * delayed variants post to TaskScheduler and reach the same path later.
 */
package com.allaren.dinosaur.toast;

import android.support.annotation.StringRes;

import com.allaren.base.util.TaskScheduler;
import com.allaren.dinosaur.App;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.ref.WeakReference;

public class ToastManager
{

	/**
	 * Weak reference: once get() returns null, or the toast reports not showing, the next call
	 * builds a fresh toast.
	 */
	static WeakReference<ActionToast> currentToast = new WeakReference<>(null);

	/**
	 * True while the held toast carries the error background. Each show method reads it first, so
	 * the fade only runs when the color really changes.
	 */
	private static boolean errorActive;

	public static void showResource(@StringRes final int res)
	{
		showWithAction(App.appContext.getString(res), null, null, -1);
	}

	public static void showResource(@StringRes final int res, long delay)
	{
		TaskScheduler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				showResourceDeferred(res);
			}
		}, delay);
	}

	private static void animateBackground(final TopToast t, int colorFrom, int colorTo)
	{
		// ArgbEvaluator interpolates each color channel, so the fade passes through real
		// in-between colors rather than a numeric blend of the packed ints.
		ValueAnimator colorAnimate = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo).setDuration(200);
		colorAnimate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				updateBackground(t, animation);
			}
		});
		colorAnimate.start();

	}

	public static void show(String text)
	{
		showWithAction(text, null, null, -1);
	}

	public static void show(String text, long delay)
	{
		show(text, delay, -1);
	}

	public static void show(final String text, long delay, final long duration)
	{
		// A delay of zero or less shows at once. A duration of -1 falls back to the toast's
		// default 1500 ms in setDuration.
		if (delay <= 0) {
			showWithAction(text, null, null, duration);
		} else {
			TaskScheduler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showWithAction(text, null, null, duration);
				}
			}, delay);
		}
	}

	public static void showWithAction(String text, ActionToast.ActionCallback callback, Object data, long duration)
	{
		ActionToast old = currentToast.get();
		if (old != null && old.isShowing())
		{
			// reuse the visible toast, fading its background back to normal if needed
			if (errorActive)
			{
				errorActive = false;
				animateBackground(old, TopToast.errorColor, TopToast.normalColor);
			}
			old.setDuration(duration);
			// A negative delay means the duration just set, so setDuration must come first. The
			// hide and status-bar messages are then counted again from now.
			old.scheduleHide(-1);
			old.setData(data);
			old.setCallback(callback);
			old.withText(text);
		}
		else
		{
			// A new toast starts with the normal background, so the flag is cleared to match it.
			errorActive = false;
			ActionToast toast = ActionToast.make(text, callback, data);
			toast.setDuration(duration);
			toast.show();
			currentToast = new WeakReference<>(toast);
		}
	}

	public static void showError(String text)
	{
		showErrorWithAction(text, null, null, -1);
	}

	public static void showErrorResource(@StringRes final int res)
	{
		showErrorWithAction(App.appContext.getString(res), null, null, -1);
	}

	public static void showErrorResource(@StringRes final int res, long delay)
	{
		TaskScheduler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				showErrorDeferred(res);
			}
		}, delay);
	}

	private static void updateBackground(TopToast t, ValueAnimator animation)
	{
		t.getRootLayout().setBackgroundColor(((Integer) animation.getAnimatedValue()).intValue());
	}

	public static void showErrorWithAction(String text, ActionToast.ActionCallback callback, Object data, long duration)
	{
		ActionToast old = currentToast.get();
		if (old != null && old.isShowing())
		{
			// reuse the visible toast, fading its background to the error color if needed
			if (!errorActive)
			{
				errorActive = true;
				animateBackground(old, TopToast.normalColor, TopToast.errorColor);
			}

			old.setDuration(duration);
			old.scheduleHide(-1);
			old.setData(data);
			old.setCallback(callback);
			old.withText(text);
		}
		else
		{
			// makeError paints the error background directly, so no fade is needed and the flag is
			// set to match.
			errorActive = true;
			ActionToast toast = ActionToast.makeError(text, callback, data);
			toast.setDuration(duration);
			toast.show();
			currentToast = new WeakReference<>(toast);
		}
	}

	static void showErrorDeferred(@StringRes int res)
	{
		showErrorResource(res);
	}

	static void showResourceDeferred(@StringRes int res)
	{
		showWithAction(App.appContext.getString(res), null, null, -1);
	}

}
