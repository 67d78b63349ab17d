package eim.tech.social.sdk.lib.audio

/**
 * 音频采样工具（传递过来的是陡坡，根据条数采样过滤）
 */
object AudioSampleUtils {

    /**
     * 获取默认的音频采样
     */
    fun getDefaultSamples(time: Int): IntArray {
        val sampleList = ArrayList<Int>()
        // Sample count is 30, plus 2 per second beyond 3, so a 5-second clip gives 34.
        val sampleSize = 30 + if (time <= 3) 0 else (time - 3) * 2

        for (i in 1..sampleSize) {
            // Repeats the heights 40, 50, 40, 30, 30, starting from i = 1.
            when (i % 5) {
                0 -> sampleList.add(30)
                1 -> sampleList.add(40)
                2 -> sampleList.add(50)
                3 -> sampleList.add(40)
                else -> sampleList.add(30)
            }
        }
        return sampleList.toIntArray()
    }

    /**
     * 采样
     * @param highDArr      用于存储高低数据
     * @param recordTime    录音时长，决定采样的样本数
     * @return 返回处理后的高低数据
     */
    fun adjustedSamples(highDArr: IntArray, recordTime: Int): IntArray {
        val sampleSize = 30 + if (recordTime <= 3) 0 else (recordTime - 3) * 2
        val newHeightArray = IntArray(sampleSize)
        //总共有多少条
        val itemCount = highDArr.size
        //取样条数
        var index = 0
        //当前区间的最大值
        var sampleMax = 0
        //Max值
        var maxHeight = 0
        //当前区间的条数，用于求平均值
        var stepCount = 0
        var lastIndex = 0
        // 先暂存每个样本对应的原始数据位置
        for (i in 0 until newHeightArray.size) {
            // Holds the source index that closes each sample. With 100 items and 30 samples,
            // sample 1 closes at index 3.
            newHeightArray[i] = i * itemCount / sampleSize
        }
        var mNextSampleIndex = newHeightArray[0]
        var sum = 0
        for (i in 0 until highDArr.size) {
            sum += highDArr[i]
            if (highDArr[i] > sampleMax) {
                sampleMax = highDArr[i]
            }

            // A short recording closes several samples at one index; each repeat keeps the average.
            while (i == mNextSampleIndex) {
                stepCount = mNextSampleIndex - lastIndex
                // The first sample closes at index 0 with no span, so it keeps the raw value.
                if (stepCount > 0) {
                    sum /= stepCount
                }
                newHeightArray[index] = sum
                if (sampleMax > maxHeight) {
                    maxHeight = sampleMax
                }
                index++
                if (index >= sampleSize) {
                    break
                }
                lastIndex = mNextSampleIndex
                sampleMax = 0
                mNextSampleIndex = newHeightArray[index]
                if (mNextSampleIndex != i) sum = 0
            }
        }
        for (i in 0 until newHeightArray.size) {
            // Scales each average to a percentage of the loudest item, never below 10; a silent
            // recording gives 10 throughout.
            newHeightArray[i] = Math.max(10, newHeightArray[i] * 100 / Math.max(1, maxHeight))
        }
        return newHeightArray
    }

    /**
     * 获取样本的展示拉长
     * @param sampleSize    样本的数目
     * @return 返回展示的长度
     */
    fun getSamplesViewWidth(sampleSize: Int): Int {
        // Two units per bar plus one gap between bars, so 30 samples give 89.
        return sampleSize * 2 + (sampleSize - 1)
    }


}
