package com.example.base;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/** The fragments' base, as BaseActivity is the screens': `act` is the activity hosting the fragment. */
public class BaseFragment extends Fragment {
    protected Activity act;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        act = getActivity();
    }
}
