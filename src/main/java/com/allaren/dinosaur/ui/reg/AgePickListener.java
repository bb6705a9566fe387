/*
 * Forwards every item selection from a LoopView to RegAgeActivity.doNothing through one shared,
 * stateless listener.
 */
package com.allaren.dinosaur.ui.reg;

import com.allaren.base.widget.LoopView;

final class AgePickListener implements LoopView.OnItemSelectedListener
{

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance
     * handed out by getInstance.
     */
    private static final AgePickListener instance = new AgePickListener();

    private AgePickListener()
    {
    }

    public static LoopView.OnItemSelectedListener getInstance()
    {
        return instance;
    }

    @Override
    public void onItemSelected(int index, String item)
    {
        RegAgeActivity.doNothing(index, item);
    }
}
