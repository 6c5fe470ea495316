/*
 * Contract for items that decide whether they match a search query.
 */
package com.github.dalraro.fakesearchview;

public interface SearchItem {
    boolean match(CharSequence charSequence);
}
