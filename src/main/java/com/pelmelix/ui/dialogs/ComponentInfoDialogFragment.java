package com.pelmelix.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelmelix.metricreportslibrary.fragments.ResourceUsageFragment;
import com.pelmelix.resources.R;

/** What a report's resource or one of its components (dataType 1) stands for. */
public class ComponentInfoDialogFragment extends DialogFragment
{
	public static ComponentInfoDialogFragment newInstance(int resourceID, int dataType)
	{
		ComponentInfoDialogFragment fragment = new ComponentInfoDialogFragment();
		Bundle args = new Bundle();
		args.putInt("resource_id", resourceID);
		args.putInt("data_type", dataType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		int id = requireArguments().getInt("resource_id");
		boolean component = requireArguments().getInt("data_type") == ResourceUsageFragment.DATA_TYPE_COMPONENT;
		String[] names = getResources().getStringArray(R.array.battery_components);
		String[] info = getResources().getStringArray(R.array.battery_components_info);
		return new AlertDialog.Builder(requireContext())
				.setTitle(component ? names[id] : getString(R.string.battery_usage_title))
				.setMessage(component ? info[id] : getString(R.string.battery_usage_info))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
