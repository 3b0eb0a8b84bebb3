/*
 * Stand-in for the outside ViewPagerTabs library (com.astuetz.viewpagertabs), which no package
 * registry serves: written here from its callers in this app.
 */
package com.astuetz.viewpagertabs;

/**
 * Implemented by a PagerAdapter to give ViewPagerTabs the title of each page.
 */
public interface ViewPagerTabProvider {

	String getTitle(int position);
}
