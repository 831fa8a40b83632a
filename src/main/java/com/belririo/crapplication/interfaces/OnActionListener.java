/*
 * Lets a fragment hand a BaseAction to its host; RegisterFragment requires it.
 */
package com.belririo.crapplication.interfaces;

import com.belririo.crapplication.actions.BaseAction;

public interface OnActionListener {
    void onAction(BaseAction action);
}
