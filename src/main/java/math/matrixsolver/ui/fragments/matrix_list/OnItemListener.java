/*
 * Callback the adapter uses to report a tapped entry. MatrixListFragment implements it.
 */
package math.matrixsolver.ui.fragments.matrix_list;

import math.matrixsolver.data.ItemMatrixData;

interface OnItemListener {
    void onClick(ItemMatrixData data);
}
