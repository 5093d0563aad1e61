/*
 * A list entry for the file an export just produced. While specialLayout holds, it uses an
 * extended line layout, shows as selected and has a header for a private or public PDF or save
 * result. isResultFile matches files by path when the list is rebuilt.
 */
package symeto.dayplanning.files;

import android.content.Context;
import android.view.View;

import java.io.File;

import symeto.dayplanning.R;

public class ResultContainer extends FileTreeObject
{
	private boolean specialLayout;

	ResultContainer(int uid, File file, int type)
	{
		super(false,uid,file,type);
		// Special display lasts until clearSpecialLayout is called.
		specialLayout = true;
	}

	void clearSpecialLayout()
	{ specialLayout = false; }

	@Override
	protected int getLayoutLine(Context context, int width, boolean expanded)
	{ return specialLayout ? R.layout.selectable_extended_line : super.getLayoutLine(context,width,expanded); }

	@Override
	protected int getHeaderId()
	{
		if (!specialLayout)
			return super.getHeaderId();
		if (isResultFile())
			return (isPrivateFile() ? R.string.private_pdf_result : R.string.public_pdf_result);
		return (isPrivateFile()) ? R.string.private_save_result : R.string.public_save_result;
	}

	@Override
	protected void fillView(View view, boolean selected, boolean expanded)
	{ super.fillView(view,specialLayout,expanded); }

	boolean isResultFile(File file)
	{ return file.getPath().equals(getPath()); }
}
