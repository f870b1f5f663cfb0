// Stand-in for the ConvenientBanner library's click listener (not served): gets the position of the clicked page.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
