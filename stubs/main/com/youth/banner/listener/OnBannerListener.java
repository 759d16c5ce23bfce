// Stand-in for the Banner 1.x library's OnBannerListener (that version is not served).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
