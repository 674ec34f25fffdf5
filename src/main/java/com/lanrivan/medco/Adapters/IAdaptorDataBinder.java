/*
 * Callback that fills one row view from one data item, used by GenericAdaptor.
 */
package com.lanrivan.medco.Adapters;

import android.view.View;

public interface IAdaptorDataBinder<T>  {
    void bindData(View view, T data);
}
