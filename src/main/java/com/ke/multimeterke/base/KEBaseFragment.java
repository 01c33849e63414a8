package com.ke.multimeterke.base;

import android.app.Fragment;

/**
 * 基类的Fragment
 */

public abstract class KEBaseFragment extends Fragment {

}
