package cz.briralix.artisticcamera;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cz.briralix.artisticcamera.data.DataContainer;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumPreviewSize;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.settings.Settings;

public class ActivityMain extends AppCompatActivity
{
	private ActivityMain mActivity = null;
	private FilterParameters mFilterParameters;
	private FilterParameters mViewParameters;

	private boolean mLock = false;
	private boolean mForceProcessed = false;

	private EnumFilters mActualFilter = EnumFilters.NONE;
	private float mBlendRatio = 1.0f;

	// Applies a filter in the background, then refreshes the preview and, when forced, commits the result
	private class RunFilter extends AsyncTask<FilterParameters, Integer, Integer>
	{
		private boolean mAsyncTaskPreview;
		private EnumFilters mAsyncTaskFilter;
		private float mAsyncTaskBlend;

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onProgressUpdate(final Integer ... values)
		{
		}

		@Override
		protected Integer doInBackground(FilterParameters ... p)
		{
			// Set on the worker thread and cleared only at the end of onPostExecute, so the lock
			// covers both the processing and the preview refresh.
			mLock = true;
			mAsyncTaskBlend = p[0].mBlend;
			// Only the first parameter set is processed; any further arguments are ignored.
			FilterProcessImage.getInstance().processImage(p[0]);

			return 0;
		}

		@Override
		protected void onPostExecute(final Integer res)
		{
			((ProgressBar) findViewById(R.id.filter_main_progressbar)).setVisibility(View.INVISIBLE);
			ImageView i = (ImageView) findViewById(R.id.filter_main_preview);

			showImage();

			if (mForceProcessed)
			{
				if (Image.getInstance().isProcessedBitmap(EnumPreviewSize.FULL))
				{
					// Above 0.95 the full processed bitmap is committed unblended.
					if (mBlendRatio > 0.95f)
					{
						Image.getInstance().setBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL), false, Image.getInstance().getOrientation(), mActivity);
					}
					else
						Image.getInstance().setBitmap(Image.getInstance().getBlendedBitmap(), false, Image.getInstance().getOrientation(), mActivity);

					i.setImageBitmap(Image.getInstance().getBitmap());

					hideAllFilterParameters();
					hideAll();
					showUndo();

					if (DataContainer.getInstance().isVideoProcessing())
					{
						setVideoParameters();

						if (DataContainer.getInstance().getVideoFiltersCount() > 0)
						{
							showVideoProcess();
						}
					}

					Settings.getInstance().addFiltersCount();
					Settings.getInstance().addFilterCountItem(mActualFilter);
					Settings.getInstance().storeFavorites();

					mFilterParameters.reset();
					mViewParameters.reset();

					mActualFilter = EnumFilters.NONE;
				}
				// Cleared even when no full-size processed bitmap exists, so a later run does not
				// commit.
				mForceProcessed = false;
			}
			mLock = false;
		}
	}
}
