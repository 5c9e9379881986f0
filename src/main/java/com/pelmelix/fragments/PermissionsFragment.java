package com.pelmelix.fragments;

import lib.core.popup.PermissionsPopupFragment;

/** The permissions popup under the name the battery app's popup host uses. */
public class PermissionsFragment extends PermissionsPopupFragment
{
}
