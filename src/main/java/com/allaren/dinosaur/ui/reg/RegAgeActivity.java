/*
 * Registration step where the user picks an age from 1 to 99 on a non-cyclic wheel with no
 * presenter. Submitting stores the chosen age on the carried user and moves on to the sex step.
 */
package com.allaren.dinosaur.ui.reg;

import android.os.Bundle;
import android.view.View;

import com.allaren.base.widget.LoopView;
import com.allaren.dinosaur.R;

import java.util.ArrayList;

public class RegAgeActivity extends BaseRegActivity
{
    LoopView loopView;

    @Override
    protected Class getPresenterClass()
    {
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        setOnClickListeners(this, R.id.btn_submit);

        loopView = getView(R.id.lv_age);
        initAgePicker();
    }

    @Override
    protected boolean canCreate()
    {
        return super.canCreate();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_reg_age;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        enterFadeLeft();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.btn_submit:
                // The wheel holds only the strings "1" to "99" set in initAgePicker, so the parsed
                // age falls in that range.
                int age = Integer.parseInt(loopView.getCurrentValue());
                user.setAge(age);
                navigateTo(RegSexActivity.class);
                break;
        }
    }

    private void initAgePicker()
    {
        final ArrayList<String> items = new ArrayList<>();
        for (int i = 1; i <= 99; i++)
        {
            items.add(String.valueOf(i));
        }

        loopView.setTextSizes(26, 23);
        loopView.setCyclic(false);
        loopView.setVisibleItemCount(9);
        loopView.setLineSpacingMultiplier(2.0f);

        loopView.setValues(items);
        loopView.setItemColor(0x66000000);

        int selectedAge = user.getAge();
        // An age of 0 or below preselects 26, which is at index 25. An age not in the list, such
        // as 120, gives -1 and falls back to the index of "1", which is 0.
        int index = items.indexOf(String.valueOf(selectedAge > 0 ? selectedAge : 26));
        if (index < 0)
        {
            index = items.indexOf(String.valueOf(1));
        }
        loopView.setInitIndex(index);
        // The listener does nothing. The value is read only on submit.
        loopView.setOnChangeListener(RegAgeActivity::doNothing);
    }

    static void doNothing(int index, String age)
    {

    }
}
