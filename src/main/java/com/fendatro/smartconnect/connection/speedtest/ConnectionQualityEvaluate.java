package com.fendatro.smartconnect.connection.speedtest;

import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats.SPEED_QUALITY;
import com.sollevel.data.Application;
import com.sollevel.data.ConnectionsProfilerXml;
import com.sollevel.data.ConnectionsProfilerXml.QosUnit;
import com.sollevel.data.Grade;
import com.sollevel.data.Param;
import com.sollevel.data.Param.QosParamType;
import com.sollevel.data.Range;
import com.sollevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Scores speed-test results against the thresholds, weights and quality ranges in the connections
 * profiler XML.
 */
public class ConnectionQualityEvaluate {
    private static String TAG = "OM.ConnectionQualityEvaluate";
    /**
     * Multiplying by 1/8 turns bits into bytes; for example, 8,000,000 becomes 1,000,000.
     */
    private static final double BIT_TO_BYTE = 0.125;

    /**
     * Bytes in one megabit, taken as 1024 * 1024 / 8. A 2 Mbps threshold therefore becomes
     * 262,144.
     */
    private static final int MEGABITTOBYTE = 131072;

    ///Connections profile XML data
    private ConnectionsProfilerXml mConnectionsProfiler;

    public ConnectionQualityEvaluate(ConnectionsProfilerXml connectionsProfilerXml) {
        this.mConnectionsProfiler = connectionsProfilerXml;
    }

    /**
     * Return weighted score for quality parameter
     * @param type quality parameter type
     * @param value measured value of the parameter
     * @return weighted score
     */
    private float getWeightedScore(QosParamType type, double value) {

        Param qosParam = mConnectionsProfiler.getParameter(type);
        float qosParamWeight = qosParam.getWeight();
        float qosScore = getScore(type, value);
        // The weighted score is the weight times the grade score; weight 2 and score 80 give 160.
        float weightedScore = qosParamWeight * qosScore;
        Log.d(TAG, type.toString(), "weight score: ", Float.toString(weightedScore));
        return weightedScore;
    }

    /**
     * Return weight of quality parameter type
     *
     * @param qosParamType accepts the type of quality parameter weight requires
     *
     * @return weight of the parameter
     */
    public float getWeight(QosParamType qosParamType) {

        Param qosParam = mConnectionsProfiler.getParameter(qosParamType);
        return qosParam.getWeight();
    }

    /**
     * Returns true of quality is matching with what is provided in profiler
     *
     * Returns false for any case where network does not meet connection quality
     *
     * @param appType application type to check against
     * @param stats speed test results
     * @return whether the quality requirements are met
     */
    public boolean hasQuality(ConnectionsProfilerXml.ApplicationType appType,
            SMCSpeedTestStats stats) {
        // Null stats fail the check.
        if (stats == null) {
            Log.e(TAG, "stats instance is null");
            return false;
        }

        ArrayList<Application> applicationTypeList = mConnectionsProfiler
                .getQualityProfile().getApplicationList();
        boolean isQualityValid = true;
        // The average RTT is truncated to a whole number before it is compared.
        int latencyValue = (int) stats.getAverageRttTime();
        int packetLossValue = stats.getPacketLossPercentage();
        double downloadValue = stats.getAverageDownloadRate() * BIT_TO_BYTE;
        double uploadValue = stats.getAverageUploadRate() * BIT_TO_BYTE;

        // Every application entry of the requested type is checked. Once one requirement fails,
        // the result stays false. If no entry has the type, the result is true.
        for (int appTypeCount = 0; appTypeCount < applicationTypeList.size(); appTypeCount++) {
            Application application = applicationTypeList
                    .get(appTypeCount);

            if (application.getAppType() == appType) {

                int applicationLatncy = application.getMaxLatency();
                long applicationDownloadRate = application
                        .getMinDownloadBytesPerSecond();
                long applicationUploadRate = application
                        .getMinUploadBytesPerSecond();
                int applicationPacketLoss = application.getPacketLossPercent();

                // Download and upload values are minimums that the measured rate must reach.
                // Latency and packet loss are maximums the measurement must not exceed.
                // NOT_CONFIGURED skips that check.
                if (applicationDownloadRate != Application.NOT_CONFIGURED) {
                    if (isQualityValid && applicationDownloadRate <= downloadValue) {
                        isQualityValid = true;
                    } else {
                        isQualityValid = false;
                    }
                }
                if (applicationUploadRate != Application.NOT_CONFIGURED) {
                    if (isQualityValid && applicationUploadRate <= uploadValue) {
                        isQualityValid = true;
                    } else {
                        isQualityValid = false;
                    }
                }

                if (applicationLatncy != Application.NOT_CONFIGURED) {
                    if (isQualityValid && applicationLatncy >= latencyValue) {
                        isQualityValid = true;
                    } else {
                        isQualityValid = false;
                    }
                }

                if (applicationPacketLoss != Application.NOT_CONFIGURED) {
                    if (isQualityValid && applicationPacketLoss >= packetLossValue) {
                        isQualityValid = true;
                    } else {
                        isQualityValid = false;
                    }
                }
            }
        }
        return isQualityValid;
    }

    /**
     * Returns the quality score for quality parameter type
     *
     * @param type of quality parameter to evaluate score
     * @param value value to evaluate the score
     *
     * @return quality score
     */
    private int getScore(QosParamType type, double value) {

        int score = 0;

        Param qosParam = mConnectionsProfiler.getParameter(type);
        ArrayList<Grade> gradeList = qosParam.getGradeList();

        if (type == QosParamType.DOWNLOAD || type == QosParamType.UPLOAD) {
            // Throughput grades are walked in the reverse of Grade's natural order, while latency
            // and packet-loss grades are walked in list order. The first grade whose threshold the
            // value reaches gives the score. If no grade matches, the score is 0.
            Collections.sort(gradeList, Collections.reverseOrder());
        }

        for (int j = 0; j < gradeList.size(); j++) {

            Grade grade = gradeList.get(j);
            QosUnit threshUnit = grade.getUnit();
            float minThreshold = grade.getMinThreshold();
            // thresholds given in Mbps are converted to bytes
            if (threshUnit == QosUnit.MEGABITSPERSEC) {
                minThreshold = minThreshold * MEGABITTOBYTE;
            }
            if (value >= minThreshold) {
                score = grade.getMinScore();
                break;
            }
        }
        Log.i(TAG, type.toString(), "Score:", Long.toString(score));
        return score;
    }

    /**
     * Return which quality range the comes under as per connections profiler
     * XML
     *
     * @param stats : test results
     * @return connection quality provided from connections profiler
     */
    public SMCSpeedTestStats.SPEED_QUALITY getQualityType(SMCSpeedTestStats stats) {
        /// Get the total score
        int netScore = getNetScore(stats);

        // Get the range list provided in connections profiler
        ArrayList<Range> rangeList = mConnectionsProfiler.getQualityProfile()
                .getRangeList();

        // sort the list in descending order according to range score
        Collections.sort(rangeList, Collections.reverseOrder());

        // The range list must not be empty, because the fallback reads index size - 1. That
        // fallback, the last range after the reverse sort, applies when the score reaches no
        // range's minimum.
        int nLastIndex = rangeList.size() - 1;
        String qulityRange = rangeList.get(nLastIndex).getRangeValue();

        for (int nIndex = 0; nIndex < rangeList.size(); nIndex++) {
            if (netScore >= rangeList.get(nIndex).getMinimumScore()) {
                qulityRange = rangeList.get(nIndex).getRangeValue();
                break;
            }
        }
        Log.i(TAG, "connection quality:", qulityRange);

        // Range names map one step down: Good gives VERY_GOOD, Fair gives GOOD, and any other name
        // gives FAIR. Case is ignored.
        if (qulityRange.equalsIgnoreCase("Excellent")) {
            return SPEED_QUALITY.EXCELLENT;
        } else if (qulityRange.equalsIgnoreCase("Good")) {
            return SPEED_QUALITY.VERY_GOOD;
        } else if (qulityRange.equalsIgnoreCase("Fair")) {
            return SPEED_QUALITY.GOOD;
        }

        return SPEED_QUALITY.FAIR;
    }

    /**
     * Utility method to get total score based on the weighted score of various
     * quality parameters
     *
     * @param stats - SMC SpeedTest stats instance
     * @return total score
     */
    private int getNetScore(SMCSpeedTestStats stats) {

        // Null stats score 0.
        if (stats == null) {
            Log.e(TAG, "stats instance is null");
            return 0;
        }

        double downloadBytesPerSec = stats.getAverageDownloadRate() * BIT_TO_BYTE;
        double uploadBytesPerSec = stats.getAverageUploadRate() * BIT_TO_BYTE;
        float latency = stats.getAverageRttTime();
        int packetLoss = stats.getPacketLossPercentage();

        // Get weighted scores for different quality parameters
        float downloadScore = getWeightedScore(QosParamType.DOWNLOAD,
                downloadBytesPerSec);
        float uploadScore = getWeightedScore(QosParamType.UPLOAD,
                uploadBytesPerSec);
        float latencyScore = getWeightedScore(
                QosParamType.LATENCY, latency);
        float packetLossScore = getWeightedScore(QosParamType.PACKETLOSS, packetLoss);

        // sum of weighted scores of thresholds
        float weightedScore = downloadScore + uploadScore + latencyScore
                + packetLossScore;
        // sum of weights of all thresholds
        float totalWeight = getWeight(QosParamType.DOWNLOAD)
                + getWeight(QosParamType.LATENCY) + getWeight(QosParamType.UPLOAD) + getWeight(QosParamType.PACKETLOSS);
        // This is the weighted average, truncated to int. For example, weights 2, 1, 1, 0 with
        // scores 80, 60, 100, 40 give 320 / 4 = 80. If every weight is 0, the division is 0/0,
        // which gives NaN, and the cast yields 0.
        return (int) (weightedScore / totalWeight);
    }

}
