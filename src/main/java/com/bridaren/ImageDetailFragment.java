package com.bridaren;

/**
 * Adds nothing to ParentFragment; all behaviour is inherited.
 */
public class ImageDetailFragment extends ParentFragment {
}
