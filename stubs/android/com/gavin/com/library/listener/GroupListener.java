// Stand-in for the StickyDecoration library's group name source.
package com.gavin.com.library.listener;

public interface GroupListener {
    String getGroupName(int position);
}
