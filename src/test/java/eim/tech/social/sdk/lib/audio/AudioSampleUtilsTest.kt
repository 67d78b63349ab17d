/*
 * Tests AudioSampleUtils' waveform bars: the default pattern, the scaling of recorded levels to
 * percentages of the loudest span, and the view width.
 */
package eim.tech.social.sdk.lib.audio

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class AudioSampleUtilsTest {

    @Test
    fun defaultSamplesRepeatTheWaveAndGrowWithTime() {
        val samples = AudioSampleUtils.getDefaultSamples(5)
        assertEquals(34, samples.size)
        assertArrayEquals(intArrayOf(40, 50, 40, 30, 30, 40), samples.copyOfRange(0, 6))
        assertEquals(30, AudioSampleUtils.getDefaultSamples(3).size)
    }

    @Test
    fun adjustedSamplesAverageEachSpanAsAShareOfTheLoudest() {
        // With 60 levels squeezed into 30 bars, each bar averages two levels. The first half
        // averages 20, which is 20/40 = 50% of the loudest span, and the second half averages 40,
        // which is 100%.
        val samples = AudioSampleUtils.adjustedSamples(IntArray(60) { if (it < 30) 20 else 40 }, 3)
        assertEquals(30, samples.size)
        assertEquals(50, samples[1])
        assertEquals(100, samples[29])
        // A quiet span never falls below 10.
        assertEquals(10, AudioSampleUtils.adjustedSamples(IntArray(60) { if (it == 58) 1000 else 1 }, 3)[1])
        // A silent recording, and a short one whose items each stretch over several samples.
        assertArrayEquals(IntArray(30) { 10 }, AudioSampleUtils.adjustedSamples(IntArray(60), 3))
        // With 10 levels stretched over 30 bars, each level covers three bars. Level k is (k+1)×10
        // and the loudest is 100, so each bar's percentage equals its level.
        assertArrayEquals(IntArray(30) { (it / 3 + 1) * 10 }, AudioSampleUtils.adjustedSamples(IntArray(10) { (it + 1) * 10 }, 3))
    }

    @Test
    fun samplesViewWidthCountsBarsAndGaps() {
        assertEquals(89, AudioSampleUtils.getSamplesViewWidth(30))
    }
}
