package com.mm.android.direct.gdmssphone;

import androidx.fragment.app.Fragment;

/**
 * Fragment of the sliding menu's secondary (right) side, which CCTVMainActivity puts into
 * main_right_fragment; the menu stays in LEFT mode, so it holds no view of its own.
 */
public class RightFragment extends Fragment {
}
