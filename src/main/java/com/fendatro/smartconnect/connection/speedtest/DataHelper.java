package com.fendatro.smartconnect.connection.speedtest;

/**
 * provides the generic methods for connection quality tester
 *
 */
class DataHelper {
    public static final int BYTE = 1024;
    public static final int MEGABYTE = 1024 * 1024;

    /**
     * This is 8/1024. For example, 131,072 bytes are 1,024 kilobits, which KILOBIT_TO_MEGABIT
     * (1/1024) turns into 1 megabit. BYTE_TO_KILOBYTE turns the same bytes into 128 kilobytes.
     */
    private static final double BYTE_TO_KILOBIT =  0.0078125;
    private static final double KILOBIT_TO_MEGABIT =  0.0009765625;
    private static final double BYTE_TO_KILOBYTE = 0.0009765625;
    private static final long SECONDS_TO_NANOS = 1000000000L;

    public static class DataRate {
        public double bytes = 0.d;
        public double kilobits = 0.d;
        public double kilobyte = 0.d;
        public double megabits = 0.d;
    }

    /**
     * Returns the DataRate object set with different byte values
     *
     * @param bytes received by input stream
     *
     * @return DataRate object
     */
    public static DataRate convert(double bytes) {
        DataRate dataRate = new DataRate();

        double kilobits = bytes * BYTE_TO_KILOBIT;
        double megabits = kilobits * KILOBIT_TO_MEGABIT;
        double kilobytes = bytes * BYTE_TO_KILOBYTE;

        dataRate.bytes = bytes;
        dataRate.kilobits = kilobits;
        dataRate.kilobyte = kilobytes;
        dataRate.megabits = megabits;

        return dataRate;
    }


    /**
     * Returns the data rate in bytes per second based on the time taken in nano seconds
     *
     * @param totalBytes number of bytes processed
     * @param nanoTimeTaken time taken in nanoseconds to process bytes
     *
     * @return bytes per second
     */

    public static double calculate(long totalBytes, long nanoTimeTaken) {
        // The division is done in long arithmetic, so the result is whole bytes per second;
        // 3,000,000 bytes in 1,500,000,000 ns give 2,000,000. A zero time throws
        // ArithmeticException. The product stays within long only while totalBytes is below about
        // 9.2 billion.
        double dataRate = SECONDS_TO_NANOS * totalBytes / nanoTimeTaken;
        return dataRate;
    }

}
