/*
 * Controls status-bar appearance across Android versions and vendor ROMs: it colors the bar or
 * makes it transparent, pads views so content clears it, and switches its icons between dark and
 * light. Dark-icon requests go through setStatusBarDarkIcon, which checks isFlyme and then isMiui,
 * and falls back to the Android M light-status-bar flag. It can record the chosen mode as a tag on
 * the decor view so that repeated identical requests are skipped. Detection results and the status
 * bar height are kept in static fields after the first lookup.
 */
package com.allaren.base.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.allaren.base.ResourceIds;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * 机型判断结果缓存在静态字段中，避免重复反射
 */
public class StatusBarUtils
{

    /**
     * Null until the framework "status_bar_height" dimension has been read.
     */
    private static Integer statusBarHeightCache;

    private static Boolean flymeCache = null;
    private static Boolean vivoOppoCache = null;
    private static Boolean miuiCache = null;
    private static Boolean statusFlagCache = null;


    public static int getStatusBarHeight(Context context)
    {
        if (statusBarHeightCache != null)
            return statusBarHeightCache;

        // getIdentifier returns 0 when no resource with this name exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0)
            statusBarHeightCache = context.getResources().getDimensionPixelSize(resourceId);

        return statusBarHeightCache;
    }

    public static void setStatusBarTranslucent(Activity activity)
    {
        if (activity != null)
            setWindowStatusBarColor(activity.getWindow(), Color.TRANSPARENT);
    }

    public static void setStatusBarColor(Activity activity, @ColorInt int statusColor)
    {
        if (activity != null)
            setWindowStatusBarColor(activity.getWindow(), statusColor);
    }

    /**
     * 状态栏占位改为状态栏高度
     */
    public static void fitStatusBarView(Context context, View view)
    {
        if (view == null)
            return;

        // Below KitKat the bar cannot be translucent, so the view is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Only fixed heights grow here, because MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
            // negative. For example, a 0 px placeholder becomes exactly as tall as the status bar.
            // Padding is added in both cases so the content sits below the bar.
            if (view.getLayoutParams().height >= 0)
                view.getLayoutParams().height += getStatusBarHeight(context);

            addStatusBarPadding(context, view);
        }
    }

    public static void setWindowStatusBarColor(Window window, @ColorInt int statusColor)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // On Lollipop and later the translucent flags are cleared so the color set below
                // takes effect. The layout flags let content draw under the bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                int systemUiVisibility = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusColor);
                // Within this branch the navigation bar is set to black whatever statusColor is.
                window.setNavigationBarColor(Color.BLACK);
            }
            else
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置状态栏深色浅色切换
     *
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     */
    public static void setStatusBarDarkIcon(Window window, boolean dark, boolean persist)
    {
        // With persist, the requested mode is compared with the tag left by an earlier persisting
        // call, and nothing is done when they match.
        if (persist && window != null)
        {
            Boolean isDarkText = (Boolean) window.getDecorView().getTag(ResourceIds.Id.light_status_bar);
            if (isDarkText != null && isDarkText == dark)
                return;
        }

        // The vendor checks run first, and each uses its own flags. On other devices below Android
        // M the call has no effect.
        if (isFlyme())
            setMeizuDarkIcon(window, dark, persist);
        else if (isMiui())
            setMiuiDarkIcon(window, dark, persist);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            setDarkIconMarshmallow(window, dark, persist);
    }

    public static boolean isFlyme()
    {
        if (flymeCache != null)
            return flymeCache;

        // Appending "" turns a null build field into the text "null", so contains and find never
        // receive null.
        final String fingerprint = Build.FINGERPRINT + "";
        final String incremental = Build.VERSION.INCREMENTAL + "";
        final String buildDisplay = Build.DISPLAY + "";

        // Three build strings are checked, and any match caches true. For example, a display
        // string "flyme os 5.1" matches the case-insensitive pattern below.
        if (fingerprint.contains("Flyme_OS_4") || incremental.contains("Flyme_OS_4"))
            return flymeCache = true;
        Pattern pattern = Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE);
        if (pattern.matcher(buildDisplay).find())
            return flymeCache = true;

        pattern = Pattern.compile("Flyme [4|5]", Pattern.CASE_INSENSITIVE);
        if (pattern.matcher(buildDisplay).find())
            return flymeCache = true;

        return flymeCache = false;
    }

    public static void addStatusBarPadding(Context context, View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context), view.getPaddingRight(), view.getPaddingBottom());
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void setDarkIconMarshmallow(Window window, boolean dark, boolean persist)
    {
        if (window != null)
        {
            // Translucent status is cleared and system-bar backgrounds are enabled so the window
            // draws the bar itself, which the light-status-bar flag acts on.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
            if (persist)
                window.getDecorView().setTag(ResourceIds.Id.light_status_bar, dark);

            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR requests dark icons, so dark sets the bit and false
            // clears it. All other visibility bits stay unchanged.
            systemUiVisibility = dark ? systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    public static boolean isVivoOrOppo()
    {
        if (vivoOppoCache != null)
            return vivoOppoCache;

        String fingerprint = Build.FINGERPRINT + "";

        // Matches either word anywhere in the lowercased fingerprint. The result is cached even
        // when it is false.
        return vivoOppoCache = fingerprint.toLowerCase().contains("vivo") || fingerprint.toLowerCase().contains("oppo");
    }

    public static boolean isMiui()
    {
        if (miuiCache != null)
            return miuiCache;

        boolean isMiui = false;

        try
        {
            final Class cls = Class.forName("android.os.SystemProperties");
            final Method method = cls.getMethod("get", String.class);
            // SystemProperties is reached by reflection. The value is stripped of "v"/"V" and
            // compared with 6, so "V12" gives true and "V5" gives false. A missing or non-numeric
            // value throws into the catch and leaves false.
            final String version = (String) method.invoke(null, "ro.miui.ui.version.name");
            // 仅在成功读取版本时缓存结果
            isMiui = miuiCache = Integer.parseInt(version.replaceAll("[vV]", "")) >= 6;
        } catch (Exception ignored)
        {

        }

        return isMiui;
    }

    public static boolean setMeizuDarkIcon(Window window, boolean dark, boolean persist)
    {
        if (window != null)
            try
            {
                if (persist)
                    window.getDecorView().setTag(ResourceIds.Id.light_status_bar, dark);

                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are looked up reflectively on LayoutParams. When either is absent,
                // getDeclaredField throws and the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The static field supplies the dark-icon bit, which is set or cleared in this
                // window's meizuFlags. setAttributes then applies the changed params.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark)
                    value |= bit;
                else
                    value &= ~bit;
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                return true;
            } catch (Exception ex)
            {
                // Failure is only logged, and the caller sees false.
                Logger.d("StatusBar", "setStatusBarDarkIcon: failed");
            }

        return false;
    }

    public static void setMiuiDarkIcon(Window window, boolean dark, boolean persist)
    {
        Class<? extends Window> clazz = window.getClass();
        try
        {
            if (persist)
                window.getDecorView().setTag(ResourceIds.Id.light_status_bar, dark);

            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // getInt on a static field ignores its object argument.
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The second argument is always the flag itself. The first is the flag to turn dark
            // mode on, or 0 to turn it off.
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
