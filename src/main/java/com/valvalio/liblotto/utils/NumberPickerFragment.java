/*
 * Dialog that lets the user choose how many games to generate, from 1 up to the KEY_MAX argument.
 * OK passes the chosen value to the quick-pick page's fragment, found by tag. Cancel closes the
 * dialog and goes back. The picker's value survives recreation through the saved instance state.
 */
package com.valvalio.liblotto.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.valvalio.liblotto.R;
import com.valvalio.liblotto.app.ResultsActivity;

public class NumberPickerFragment extends DialogFragment {
    public static final String KEY_MAX = "max";
    NumberPicker numberPicker;

    private void onPositiveClick(DialogInterface dialog, int id) {
        // Clearing focus makes the picker take a value typed into its text field before getValue
        // reads it.
        numberPicker.clearFocus();
        dismiss();
        // Pager pages are tagged "f" plus their position, the same scheme getRegisteredFragment in
        // ScreenSlidePagerAdapter uses. Nothing happens when no fragment has that tag.
        qpListener listener = (qpListener)
                getActivity().getSupportFragmentManager().findFragmentByTag("f"
                        + ResultsActivity.ResType.RES_QP.ordinal());
        if (listener != null) listener.genGames(numberPicker.getValue());
    }

    private void onNegativeClick(DialogInterface dialog, int id) {
        dismiss();
        getActivity().onBackPressed();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        Context context = getActivity().getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Number of Games");
        // The inflater is cloned with the NPTheme wrapper, so the picker layout is styled by that
        // theme rather than by the application context.
        LayoutInflater inflater =
                ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .cloneInContext(new ContextThemeWrapper(getActivity(), R.style.NPTheme));
        View view = inflater.inflate(R.layout.num_qp, null);
        numberPicker = view.findViewById(R.id.numberPicker);
        builder.setView(view);
        builder.setPositiveButton("OK", (dialog, id) -> onPositiveClick(dialog, id));
        builder.setNegativeButton("Cancel", (dialog, id) -> onNegativeClick(dialog, id));
        // The arguments must be set, or getInt on a null bundle throws; a missing KEY_MAX gives a
        // maximum of 0.
        numberPicker.setMaxValue(bundle.getInt(KEY_MAX));
        numberPicker.setMinValue(1);
        // Restores the value kept by onSaveInstanceState after recreation; otherwise the picker
        // starts at 1.
        int savedVal =
                savedInstanceState != null
                        ? savedInstanceState.getInt("savedVal")
                        : 1;
        numberPicker.setValue(savedVal);
        numberPicker.setFocusable(true);
        numberPicker.setFocusableInTouchMode(true);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("savedVal", numberPicker.getValue());
    }

    public interface qpListener {
        public void genGames(int count);
    }
}
