/*
 * Generates random noise fields (uniform white noise, bilinearly smoothed noise, and a weighted
 * sum of smoothed octaves) and writes them as ints into a pixel buffer supplied by the caller.
 * Each public get method first refills the white-noise grid from the shared Random, then builds
 * its derived grid from it. Each output value is (int)(noise * redC) - nA. The grids are indexed
 * [x][y], while the output buffer is row-major at y*width + x.
 */
package cz.briralix.artisticcamera.utilities;

import java.util.Random;

public class NoiseGenerator
{
    private Random mRnd;

    private float[][] mWhiteNoise;
    private float[][] mSmoothNoise;
    private float[][] mPerlinNoise;

    /**
     * The caller's array, held by reference and overwritten in full by every get call; it must
     * hold at least width*height entries.
     */
    private int[] mWorkingOutputPixels;
    private int mWidth;
    private int mHeight;
    private int mArraySize;

    public NoiseGenerator(int width, int height, int[] workOutputPixels)
    {
        mWidth = width;
        mHeight = height;
        mWorkingOutputPixels = workOutputPixels;
        mArraySize = mWidth*mHeight;

        mRnd = new Random();
    }


    /**
     * Noise is in [0,1), so, for example, redC = 64 and nA = 32 give values from -32 to 31.
     */
    public void getWhiteNoise(float redC, int nA)
    {
        GenerateWhiteNoise();

        for(int y=0; y < mHeight; y++)
        {
            int yS = y*mWidth;
            for(int x = 0; x < mWidth; x++)
            {
                float noise = mWhiteNoise[x][y];
                int c = (int)(noise*redC)-nA;

                mWorkingOutputPixels[yS+x] = c;
            }
        }
    }

    public void getSmoothNoise(int noiseLevel, float redC, int nA)
    {
        GenerateWhiteNoise();
        // Smoothing samples mWhiteNoise, so the white grid has to be regenerated first.
        GenerateSmoothNoise(noiseLevel);

        for(int y=0; y < mHeight; y++)
        {
            int yS = y*mWidth;
            for(int x = 0; x < mWidth; x++)
            {
                float noise = mSmoothNoise[x][y];
                int c = (int)(noise*redC)-nA;

                mWorkingOutputPixels[yS+x] = c;
            }
        }
    }

    public void getPerlinNoise(int noiseLevel, int iLevel, float redC, int nA)
    {
        GenerateWhiteNoise();
        GeneratePerlinNoise(noiseLevel, iLevel);

        for(int y=0; y < mHeight; y++)
        {
            int yS = y*mWidth;
            for(int x = 0; x < mWidth; x++)
            {
                float noise = mPerlinNoise[x][y];
                int c = (int)(noise*redC)-nA;

                mWorkingOutputPixels[yS+x] = c;
            }
        }
    }

    private void GenerateWhiteNoise()
    {
        mWhiteNoise = new float[mWidth][mHeight];

        for(int y=0; y< mHeight; y++)
        {
            for(int x=0; x< mWidth; x++)
            {
                mWhiteNoise[x][y] = mRnd.nextFloat();
            }
        }
    }

    /**
     * Bilinearly interpolates white noise between lattice points spaced 2^noise_level apart. For
     * level 2, the period is 4: x = 6 gives i0 = 4, i1 = 8 (wrapped modulo width) and horizontal
     * blend 0.5.
     */
    private void GenerateSmoothNoise(int noise_level)
    {
        mSmoothNoise = new float[mWidth][mHeight];

        int samplePeriod = (int) Math.pow(2, noise_level);
        float sampleFrequency = 1.0f / samplePeriod;

        for(int x = 0; x < mWidth; x++)
        {
            int sample_i0 = (x / samplePeriod) * samplePeriod;

            // The modulo wraps the far sample to the opposite edge, so the last cell blends
            // towards column 0 and the result tiles horizontally.
            int sample_i1 = (sample_i0 + samplePeriod) % mWidth;

            float horizontal_blend = (x - sample_i0) * sampleFrequency;

            for(int y = 0; y < mHeight; y++)
            {
                int sample_j0 = (y / samplePeriod) * samplePeriod;
                int sample_j1 = (sample_j0 + samplePeriod) % mHeight;

                float vertical_blend = (y - sample_j0) * sampleFrequency;

                float top = Interpolate(mWhiteNoise[sample_i0][sample_j0],
                        mWhiteNoise[sample_i1][sample_j0], horizontal_blend);

                float bottom = Interpolate(mWhiteNoise[sample_i0][sample_j1],
                        mWhiteNoise[sample_i1][sample_j1], horizontal_blend);

                mSmoothNoise[x][y] = Interpolate(top, bottom, vertical_blend);
            }
        }
    }

    /**
     * Octave i is smoothed at level noiseLevel + i, so higher octaves are coarser.
     */
    private void GeneratePerlinNoise(int noiseLevel, int iLevel)
    {
        float[][][] smoothNoise = new float[iLevel][][];
        float persistance = 0.5f;
        for(int i=0; i< iLevel; i++)
        {
            GenerateSmoothNoise(i+noiseLevel);
            // GenerateSmoothNoise allocates a new array on each call, so each stored reference
            // stays distinct. mSmoothNoise ends up holding the coarsest octave.
            smoothNoise[i] = mSmoothNoise;
        }

        mPerlinNoise = new float[mWidth][mHeight];
        float amplitude = 1.0f;
        float totalAmplitude = 0.0f;

        // Going from the coarsest octave down, amplitudes halve. With iLevel = 3, the weights are
        // 0.5, 0.25 and 0.125, totalling 0.875.
        for(int octave = iLevel-1; octave >=0; octave--)
        {
            amplitude *= persistance;
            totalAmplitude += amplitude;
            for(int i=0; i< mWidth; i++)
            {
                for(int j=0; j< mHeight; j++)
                    mPerlinNoise[i][j] += smoothNoise[octave][i][j]*amplitude;
            }
        }

        // Dividing by the weight total keeps the sum in the [0,1) range of its inputs.
        for(int i=0; i< mWidth; i++)
        {
            for(int j=0; j< mHeight; j++)
                mPerlinNoise[i][j] /= totalAmplitude;
        }
    }

    private float Interpolate(float x0, float x1, float alpha)
    {
        return x0 * (1 - alpha) + alpha * x1;
    }
}
