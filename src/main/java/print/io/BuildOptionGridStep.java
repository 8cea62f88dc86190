/*
 * Renders one wizard step as a grid of product build options and reports the user's pick back to
 * the wizard. The constructor takes the context and option list from the OptionsProvider.
 * createView inflates the layout and titles it with the step's position. It then sizes and fills
 * the grid and wires clicks so each tap marks the cell, stores the option name as this step's
 * selection and submits it.
 */
package print.io;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import print.io.beans.producttemplate.ProductBuildOption;
import print.io.view.ExpandableHeightGridView;

/**
 * Wizard step that shows build options in a grid.
 */
public class BuildOptionGridStep implements ViewProvider {

	public OptionsProvider wizard;

	public Context context;

	public int columns;
	public List<ProductBuildOption> options;
	public boolean numbered;
	public LayoutInflater inflater;
	public int cellWidth;

	public BuildOptionGridStep(OptionsProvider wizard, int columns,
			boolean numbered) {
		this.wizard = wizard;
		this.context = wizard.getContext();
		this.options = wizard.getBuildOptions();
		this.columns = columns;
		this.numbered = numbered;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cellWidth = ViewUtils.getScreenWidth(context) / 4;
	}

	@Override
	public View createView(ViewGroup container) {
		View view = inflater.inflate(R.layout.item_custom_step_grid, container,
				false);

		// indexOfStep is zero-based, so the first step is titled 1; the string is passed through
		// Html.fromHtml so markup in the resource is rendered.
		Spanned title = Html.fromHtml(context.getString(
				R.string.step_choose_photo_layout_design, 
				wizard.indexOfStep(this) + 1));
		((TextView) view.findViewById(R.id.textview_step_title)).setText(title);
		ExpandableHeightGridView gridView = (ExpandableHeightGridView) view
				.findViewById(R.id.gridview_step_options);
		// The grid never gets more columns than options: with this.columns 4 and 2 options it uses
		// 2, and the adapter gets the same count.
		int columns = options.size() < this.columns ? options.size()
				: this.columns;
		gridView.setNumColumns(columns);
		gridView.setAdapter(new BuildOptionAdapter(context, options,
				R.drawable.placeholder_three_dots, columns, numbered));
		gridView.setExpanded(true);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public BuildOptionAdapter adapter;

			{
				// Runs when the listener is created, after setAdapter above, so it picks up that
				// BuildOptionAdapter.
				adapter = (BuildOptionAdapter) gridView.getAdapter();
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The highlight comes first, then the option name is stored for this step, and
				// only then is it submitted, so the submitted selection is already recorded.
				adapter.setSelectedPosition(position);
				wizard.setStepSelection(BuildOptionGridStep.this,
						options.get(position).getName());
				wizard.submitSelection();

			}

		});
		return view;
	}

	@Override
	public void setEditMode(boolean editMode) {

	}

	@Override
	public void refresh() {
	}
}
