package com.quabetia.vpad;

/**
 * Callback CFGAdapter uses to report a spinner choice: i is the row, j the option index.
 */
public interface CfgImpl {

    //点击对应位置的列表 当前位置i 下面选择j
    public void onItemDo(int i,int j);


}
