/*
 * Moves through a layered car menu loaded by native calls and keeps the path in staticVal.
 * carLayerAddress works as a stack of layer addresses, and carPos is the index of the current
 * layer. init resets to layer 0 with address 0. afterTouch pushes the touched entry's address and
 * loads it. afterBack pops one level, and flashMenu reloads the current layer. Most other methods
 * pass straight through to native calls.
 */
package com.quabetia.vpad;

import android.util.Log;

public class CarMenu {

    public CarMenu() {
    }

    public String init() {
        staticVal.carPos = 0;
        staticVal.carLayerAddress[staticVal.carPos] = 0;
        Log.v("carmenu", "aaaaa");
        return jniLoadCarMenu(0);
    }
    public String afterTouch(int pos) {
        long newAddr = jniGetCarMenuAddress(pos);
        // An address of 0 from the native lookup means failure, and the stack is left unchanged.
        if (newAddr == 0) {
            return "ErrorGetMenuAddress";
        } else {
            // Push: carPos moves up first, then the address is stored there. From layer 0, a touch
            // fills carLayerAddress[1].
            staticVal.carPos++;
            staticVal.carLayerAddress[staticVal.carPos] = newAddr;
            Log.e("thispos",Integer.toString(staticVal.carPos));
            return jniLoadCarMenu(newAddr);
        }
    }

    public  String initScan(int pos){
        // Unlike afterTouch, the lookup uses pos + 1, and the scan load does not push a layer.
        long newAddr = jniGetCarMenuAddress(pos + 1);
        if (newAddr == 0) {
            return "ErrorGetMenuAddress";
        }
        else {
            return jniLoadCarMenuScan(newAddr);
        }
    }


    public String afterBack() {
        // At layer 0 nothing is popped, and the caller gets Layer0 instead of menu text.
        if (staticVal.carPos == 0) {
            return "Layer0";
        } else {
            staticVal.carPos--;
            return jniLoadCarMenu(staticVal.carLayerAddress[staticVal.carPos]);
        }
    }

    public String flashMenu(){
        Log.e("flashmenu",Integer.toString(staticVal.carPos));
        // Reloads the layer whose address is on top of the stack without changing carPos.
        return jniLoadCarMenu(staticVal.carLayerAddress[staticVal.carPos]);
    }

    public int getSum() {
        return jniGetCarMenuSum();
    }

    public String getTitle() {
        return jniGetCarTitle();
    }

    public String getContent(int pos) {
        return jniGetCarMenuContent(pos);
    }

    public String getMode(int pos) {
        return jniGetCarMenuMode(pos);
    }

    public int getSysID(int pos) {
        Log.e("carmenu", getMode(pos));
        // Only entries whose mode text contains Enter yield a system id. All other entries give
        // -1.
        if (getMode(pos).contains("Enter")) {
            return jniGetEnterSysID(pos);
        } else {
            return -1;
        }

    }

    static native String jniLoadCarMenu(long addr);
    static native long jniGetCarMenuAddress(int pos);
    static native int jniGetCarMenuSum();
    static native String jniGetCarTitle();
    static native String jniGetCarMenuContent(int pos);
    static native String jniGetCarMenuMode(int pos);
    static native int jniGetEnterSysID(int pos);
    static native String jniLoadCarMenuScan(long addr);


    static native String AAEESSPP();
}
