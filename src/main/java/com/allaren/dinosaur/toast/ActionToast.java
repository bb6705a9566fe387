package com.allaren.dinosaur.toast;

import android.support.annotation.NonNull;
import android.view.View;

import com.allaren.dinosaur.App;
import com.allaren.dinosaur.R;

public class ActionToast extends TopToast
{

	protected Object data;

	protected ActionCallback actionCallback;

	/**
	 * The click listener reads actionCallback and data when the click happens. Later setData or
	 * setCallback calls on a reused toast therefore take effect for the next click.
	 */
	public static ActionToast make(String text, @NonNull ActionCallback callback, @NonNull Object data)
	{
		ActionToast toast = new ActionToast();
		toast.setText(text);
		toast.data = data;
		toast.setCallback(callback);
		return toast;
	}

	public static ActionToast makeError(String text, ActionCallback callback, Object data)
	{
		return (ActionToast) make(text, callback, data).withBackgroundColor(App.appContext.getResources().getColor(R.color.toast_bg_error));
	}

	public ActionToast setCallback(ActionCallback callback)
	{
		this.actionCallback = callback;
		// A null callback leaves any earlier listener attached, but that listener then does
		// nothing.
		if (callback != null)
		{
			setClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (actionCallback != null)
					{
						actionCallback.onAction(data, v);
					}
				}
			});
		}
		return this;
	}

	public ActionToast setData(Object data)
	{
		this.data = data;
		return this;
	}

	public interface ActionCallback<D>
	{
		void onAction(D data, View v);
	}

}
