/*
 * Turns per-element signal readings from one line into a smoothed level per element, a mean power
 * and an estimated beam angle with an accuracy score. recordReading blends each new value into
 * that element's reading and adds its linear power to a running sum, and marks the state complete
 * once count reaches the line's element count. computeAverage turns that sum into a mean in dBm.
 * computeAccuracy matches the gap between the strongest element and one neighbour against the
 * shared power table to pick a row, interpolates an angle from it and compares the energy share
 * around the peak with the row's precomputed weight. reset clears the counters so the next scan
 * can start.
 */
package com.fenrovia.engine;

import java.text.DecimalFormat;

/**
 * Manages incoming readings from the elements of a line, keeps a smoothed
 * signal strength per element and estimates the beam angle and its accuracy.
 */

class AccessPointState {

    // STATIC CONSTANTS
    final static double[][] powerTable = {    {-2.880376544, -10.38865070, -15.22088029, -20.30708564, -21.45859512, -18.58081562, -13.69454574},
                                             { -2.130754207, -8.941970021, -15.52147921, -19.15329748, -21.54123424, -18.51524881, -14.94109379},
                                             { -1.495070324, -7.563470308, -16.45436780, -18.44692602, -22.07354013, -18.69404038, -16.85706893},
                                             { -0.936430506, -6.325472110, -18.93890915, -17.77718041, -21.57748386, -18.84800121, -19.75583687},
                                             { -0.466630233, -5.064240865, -22.44038045, -17.59175116, -18.61844175, -18.63931636, -23.84561162},
                                             { -0.155156760, -3.915531561, -20.41936448, -17.94678575, -16.04793711, -18.50319171, -23.02767640},
                                             {  0.000000000, -2.880489586, -16.60433695, -18.61533592, -13.78607121, -18.46034242, -20.82536996},
                                             { -0.064486306, -1.928116884, -12.56852166, -19.02692175, -12.14920330, -18.47653503, -17.92814049},
                                             { -0.382053600, -1.157862664, -9.315263771, -17.54307450, -10.80033723, -18.41642709, -15.57812630},
                                             { -1.102542709, -0.557514111, -6.686915781, -14.63852513, -10.02170220, -18.28978414, -14.04225322},
                                             { -2.288543151, -0.204609544, -4.649579731, -11.71198731, -9.627560335, -18.50703780, -13.27965452},
                                             { -4.009204130,  0.000000000, -2.966685562, -9.000051114, -9.959588704, -18.93352945, -13.27862576},
                                             { -6.595763705, -0.028310982, -1.697361757, -6.693318389, -10.95781613, -19.61291174, -14.34319653},
                                             {-10.538892730, -0.264574354, -0.785601686, -4.773662151, -13.28713683, -20.57592921, -16.77095530},
                                             {-17.043120830, -0.764808864, -0.216587337, -3.237994829, -18.23966220, -22.54638552, -22.40478570},
                                             {-22.220221330, -1.504768749,  0.000000000, -1.969546617, -23.80205491, -25.20402924, -20.97181294},
                                             {-14.678026830, -2.561299712, -0.152098667, -1.067236922, -15.31159073, -28.63806359, -16.21955506},
                                             {-11.198283970, -3.971895317, -0.735040351, -0.447800342, -9.708383026, -25.79419975, -12.36187627},
                                             { -9.672827110, -5.805600640, -1.772712562, -0.088323068, -6.258887652, -19.53219193, -9.726444213},
                                             { -9.382092464, -8.004821998, -3.303552084,  0.000000000, -3.912021459, -15.11050565, -8.239823114},
                                             {-10.374067680,-10.654223600, -5.499085578, -0.133403488, -2.242195807, -11.50144297, -7.663895897},
                                             {-12.572311950,-13.666731360, -8.587511556, -0.471323068, -1.061255903, -8.723957612, -8.008382218},
                                             {-17.266922210,-16.904097630,-13.391765760, -1.051182334, -0.345681115, -6.372664443, -9.386136065},
                                             {-24.099689620,-19.937297420,-21.166584880, -1.853426964,  0.000000000, -4.461533342,-12.543501700},
                                             {-18.029559050,-21.643234960,-21.661407290, -2.920778656, -0.003637021, -2.977639869,-19.663634170},
                                             {-12.952942140,-21.825221760,-16.235053760, -4.189204900, -0.360901427, -1.837833506,-17.622857260},
                                             {-10.230254140,-21.347273410,-13.901235300, -5.736739898, -1.065529877, -1.002083144,-10.682777340},
                                             { -8.726104929,-20.448162330,-13.013043350, -7.477141726, -2.100439035, -0.439185546, -6.557913513},
                                             { -8.180031357,-19.369364880,-13.325408110, -9.448274817, -3.460797997, -0.134927624, -3.940389176},
                                             { -8.401797603,-18.728682330,-14.372962880,-11.528102820, -5.221652895,  0.000000000, -2.213030378},
                                             { -9.274739750,-18.155066010,-16.406676780,-13.700467610, -7.299349274, -0.069582681, -1.096228214},
                                             {-10.839890250,-18.275380420,-19.332351860,-15.662677870, -9.995988409, -0.329471383, -0.405211546},
                                             {-13.213975840,-18.409378260,-22.500233150,-17.643575210,-13.156420410, -0.751605682, -0.067143584},
                                             {-16.085658810,-19.266675100,-25.072354180,-19.032857780,-17.485177590, -1.371661617,  0.000000000},
                                             {-16.944699930,-20.479150940,-23.082383840,-20.530367790,-23.339514210, -2.083233838, -0.178027294},
                                             {-15.509475320,-22.002123260,-19.565477580,-21.911503890,-25.594167770, -2.964908209, -0.588743288},
                                             {-13.188706510,-23.826300330,-17.348588550,-22.575844950,-21.862720010, -3.964187043, -1.117288228},
                                             {-11.088860770,-24.936706450,-15.984490670,-23.487330760,-19.371259240, -5.089097341, -1.810260171},
                                             { -9.387007082,-24.362797380,-15.222214810,-24.595054550,-17.982212160, -6.371624840, -2.611594906},
                                             { -8.215550565,-22.621034010,-14.816041770,-25.152397160,-17.174328520, -7.730041116, -3.614029080},
                                             { -7.466705870,-20.405461220,-14.808676980,-26.313758580,-16.817517610, -9.259667346, -4.672135387}};

    static boolean sampled = false;
    static boolean initialized = false;    
    static int[] slotCounts = new int[4];
    /**
     * For each of the seven table columns, the row index of the last 0.0 entry in that column;
     * filled once by findZeroIndices and used by computeAccuracy to bound its row searches.
     */
    static int[] zeroIndices = new int[7];
    
    // STATIC VARIABLES
    // share of the row energy held by the peak element and its neighbours, per table row
    private static double[] weights = new double[powerTable.length];
    
    // NON-STATIC VARIABLES
    double powerSum;
    double theta;
    double phi;
    /**
     * Degrees from -60 to 60 when computed, taken as 3 per table row minus 60; set to NaN by
     * computeAccuracy while not all elements have reported.
     */
    double beamAngle;
    double averagePower;
    double peakPower;
    double minPower;
    double maxPower;
    String comment = new String();
    /**
     * Set by recordReading once count equals the element count and cleared by reset;
     * computeAccuracy does nothing new until it is true.
     */
    boolean complete = false;
    double accuracy = 0;
    /**
     * True only until the first reset.
     */
    boolean fresh = true;
    boolean stale = false;
    boolean flagged = false;
    Line device;
    // scan bookkeeping: seen in the last scan, kept without being seen, confirmed, strong; ranking and mounting angle
    boolean seen, retained, confirmed, strong;
    double score, strength, angleOffset, weight;
    /**
     * Smoothed dBm per element, indexed by element ID minus one; starts at -100.0 for every
     * element.
     */
    double[] readings;
    /**
     * Counts accepted readings, not distinct elements, so a repeated element ID also advances it;
     * reset puts it back to 0.
     */
    byte count;
    /**
     * Time in milliseconds of the last accepted reading per element; its age sets how far a new
     * value replaces the old one.
     */
    private long[] timestamps; 
    
    /**
     *  AccessPointState
     * 
     * @category Class constructor
     */
    AccessPointState(Line deviceId)    // Initializer method
    {        
        // The first construction fills the shared static tables; computeAccuracy needs weights and
        // zeroIndices, so every instance must be built through this constructor before it is used.
        if(!initialized) {
            findZeroIndices();
            initialized = true;
            computeWeights();
        }
        this.device = deviceId;
        // Sized by the line's element count, while the table has seven columns and computeAccuracy
        // reads indices up to 6, so angle estimation expects a seven-element line.
        readings = new double[device.elementCount];
        timestamps = new long[device.elementCount];
        for(int n=0; n<this.device.elementCount; n++) {
            readings[n] = -100.0;
            // Starting the clock at construction means a reading that arrives soon after moves the
            // value only a little away from -100; for example, after 500 ms, alpha is 0.25, and
            // -60 gives 0.75 * -100 + 0.25 * -60 = -90.
            timestamps[n] = System.currentTimeMillis();
        }
        count = 0;
    }
    
    /**
     *  formatPower(double value)
     * 
     * @param value double, signal strength in dBm
     * @return String, the value with at most one decimal followed by " dBm"
     */
    static String formatPower(double value) {
        DecimalFormat formatter = new DecimalFormat("#.#");
        // Zero is treated as "no value": a reset or never-filled powerSum prints as the
        // placeholder rather than "0 dBm".
        if(value == 0) {    // return default error indicator if value is 0
            return "-XX.X dBm";
        }
        else {
            // The pattern keeps at most one decimal and drops a trailing zero, so -57.26 gives
            // "-57.3 dBm" and -60.0 gives "-60 dBm".
            return formatter.format(value) + " dBm";
        }
    }
    
    /**
     *  formatPower(int value)
     * 
     * @param value int, signal strength in dBm
     * @return String, the value followed by " dBm"
     */
    static String formatPower(int value) {
        if(value == 0) {    // return default error indicator if value is 0
            return "-XX dBm";
        }
        else {
            return (Integer.toString(value) + " dBm");
        }
    }
    
    /**
     * For every table row, finds the strongest column and stores the share of the row's linear
     * energy (10^(dB/10) summed over all seven columns) held by that column plus its existing
     * neighbours. computeAccuracy compares a measured share against this value.
     */
    void computeWeights() {
        double highestPower = -Double.MAX_VALUE;
        double energy = 0;
        int idx = 0;
        for(int i=0; i<powerTable.length; i++){
            // Reset per row so each row's peak and energy are independent.
            highestPower = -Double.MAX_VALUE;
            energy = 0;
            idx = 0;
            for(int j=0; j<7; j++){
                energy += (Math.pow(10.0, (powerTable[i][j] / 10.0)));
                // The >= lets a later column win a tie for the peak.
                if(powerTable[i][j] >= highestPower) {
                    highestPower = powerTable[i][j];
                    idx = j;
                }
            }
            // Edge columns have one neighbour, so only two terms enter the share; inner peaks use
            // three.
            if(idx==0) {     // peak at the first element: only the right neighbour exists
                weights[i] = (Math.pow(10.0, (powerTable[i][idx] / 10.0)) + Math.pow(10.0, (powerTable[i][idx+1] / 10.0)))/energy;
            }                        
            else if (idx==6) {   // peak at the last element: only the left neighbour exists
                weights[i] = (Math.pow(10.0, (powerTable[i][idx] / 10.0)) + Math.pow(10.0, (powerTable[i][idx-1] / 10.0)))/energy;
            }
            else {
                weights[i] = (Math.pow(10.0, (powerTable[i][idx-1] / 10.0)) + Math.pow(10.0, (powerTable[i][idx] / 10.0)) + Math.pow(10.0, (powerTable[i][idx+1] / 10.0)))/energy;
            }
        }
    }
    
    /** recordReading
     * 
     * @param power parsed power value for a measurement
     * @param element parsed element ID for a measurement
     * @return true if the reading was accepted
     */
    boolean recordReading(double power, String element){
        // ensure parameter has at most two characters
        if(element.length()>2) {
            return false;
        }
        
        int idx;
        
        try {
            // Element IDs are 1-based text such as "3" or "07"; subtracting one gives the array
            // index, and the range check below rejects 0, negatives and IDs beyond the line.
            idx = Integer.valueOf(element) - 1;
        }
        catch (NumberFormatException nfe) {
            return false;   // early abort returns false
        }
        // validate element index belongs to this line
        if((idx<0) || (idx>=this.device.elementCount)) {
            return false;   // early abort returns false
        } 

        // no early abort conditions, we have valid reading
        long now = System.currentTimeMillis();
        long dt = now - this.timestamps[idx];
        // The smoothing weight grows with the time since this element's last reading and is capped
        // at 1, so a gap of 2000 ms or more replaces the stored value outright.
        double alpha = ((double)dt) / 2000;
        if(alpha>1.0){
            alpha = 1.0;
        }
        this.readings[idx] = (1.0 - alpha)*this.readings[idx] + alpha * power;
        this.timestamps[idx] = now;
        
        // Adds the smoothed value, not the raw one, in linear units so that computeAverage can
        // take a true mean before converting back to dB.
        this.powerSum += Math.pow(10.0, readings[idx]/10.0);        // additive linearized power accumulator
        this.count += 1;
        // An exact match is needed, so the flag is raised only on the reading that brings count to
        // the element count.
        if(this.count == device.elementCount) {                   // if this is last element, then ready to compute
            this.complete = true;
        }
        return true;                                            // successful reading complete
    }
    
    String getMac() {
        return(this.device.mac);
    }
    
    /**
     * Call between scans: without it, powerSum and count keep growing, and complete stays true
     * from the previous round. The smoothed readings and their timestamps are kept, so smoothing
     * carries across scans.
     */
    void reset() {
        this.count = 0;
        this.powerSum = 0;
        this.accuracy = 0;
        this.fresh = false;
        this.stale = false;
        this.complete = false;
    }
    /** findZeroIndices, by column
     *
     * @category Power table tool
     */
    void findZeroIndices() {
        // When a column holds more than one 0.0, the later row wins, because each match overwrites
        // the stored row.
        for(int i=0; i<7; i++) {
            for(int j=0; j<powerTable.length; j++) {
                if(powerTable[j][i]==0.0) {
                    zeroIndices[i] = j;
                }
            }
        }
    }
    
    /**
     * One tab-separated line: MAC, power, each element's reading, theta and phi, with a trailing
     * tab.
     */
    String toRecord() {
        String rec = new String();
        rec = device.mac + "\t";
        rec += formatPower(this.powerSum) + "\t";
        for(int i=0; i<device.elementCount; i++) {
            rec += formatPower(this.readings[i]) + "\t";
        }
        rec += Double.toString(this.theta) + "\t";
        rec += Double.toString(this.phi) + "\t";
        return rec;
    }

    void computeAverage() {
        // Replaces the linear sum with the mean in dBm, rounded down to 0.1 dB; for example, two
        // readings of -60 dBm sum to 2e-6, the mean is 1e-6, log10 gives -6, and floor(-600)/10 is
        // -60.0. With count 0 it yields 0, which formatPower prints as the placeholder. Call it
        // only once per scan, because powerSum no longer holds linear power afterwards.
        this.powerSum = (this.count==0)?0:Math.floor(100.0*Math.log10(powerSum / this.count))/10.0;
    }

    /**
     * Returns the accuracy as a percentage truncated to two decimals, for example 89.876 becomes
     * 89.87, and as a side effect sets beamAngle.
     */
    double computeAccuracy() {
        double highestPower = readings[0];
        double energy = 0.0;
        energy += Math.pow(10, (readings[0] / 10));
        // Until every element has reported, the angle becomes NaN and the last accuracy is
        // returned unchanged; after reset that value is 0.
        this.beamAngle = (!this.complete)?Double.NaN:this.beamAngle;
        if(!this.complete) {    // not all elements have reported yet: keep the NaN marker
            return ((int)(accuracy*100))/100.0;
        }
        int idx = 0;
        // Scans readings 1 to count-1 for the strongest element; a strict > keeps the earlier
        // element on a tie, unlike computeWeights.
        for(int i=0; i<this.count-1; i++) {
            energy += Math.pow(10, (this.readings[i+1] / 10));
            if(this.readings[i+1] > highestPower) {
                highestPower = this.readings[i+1];
                idx = i+1;
            }
        }
        // Peak at index 0 or 6 has only one neighbour; otherwise the stronger
        // of the two neighbours is paired with the peak.
        int bestIdx = 0;
        int adj = 0;
        double pA1 = 0.0;
        double pAJ = 0.0;
        // pA1 is how many dB the peak exceeds the paired neighbour; each branch searches table
        // rows for the same gap between the matching columns.
        if(idx==0){
            adj = idx+1;
            pAJ = readings[idx+1];
            pA1 = highestPower - pAJ;
            // Walks rows from 0 up to the zero row of column 1, and moves bestIdx to row k+1
            // whenever that row's gap is no farther from pA1 than row k's. The result is the last
            // such step, not necessarily the overall closest row.
            for(int k=0; k<zeroIndices[idx+1]; k++){
                if(Math.abs(powerTable[k+1][idx]-powerTable[k+1][idx+1] - pA1) <=
                        Math.abs(powerTable[k][idx] - powerTable[k][idx+1] - pA1)) {
                    bestIdx = k+1;
                }
            }
            double t = Math.pow(10.0, readings[idx] / 10.0)
                    + Math.pow(10.0, readings[idx+1] / 10.0);
            // Accuracy compares the measured energy share of the peak and its neighbour with the
            // table's share for the chosen row; for example, a table share of 0.8 and a measured
            // share of 0.72 give (1 - 0.08/0.8) * 100 = 90.
            accuracy = (1.0-(Math.abs(t/energy - weights[bestIdx])/weights[bestIdx])) * 100.0;
        }
        else if(idx==6){                        
            adj = idx-1;
            pAJ = readings[idx-1];
            pA1 = highestPower - pAJ;
            bestIdx = zeroIndices[idx];
            // For a peak at the last element, the search runs from column 5's zero row to the end
            // of the table, starting from column 6's zero row.
            for(int k=zeroIndices[idx-1]; k<powerTable.length-1; k++){
                if(Math.abs(powerTable[k+1][idx]-powerTable[k+1][idx-1] - pA1) <=
                        Math.abs(powerTable[k][idx] - powerTable[k][idx-1] - pA1)) {
                    bestIdx = k+1;
                }
            }
            double t = Math.pow(10.0, readings[idx-1] / 10.0)
                    + Math.pow(10.0, readings[idx] / 10.0);
            accuracy = (1.0-(Math.abs(t/energy - weights[bestIdx])/weights[bestIdx])) * 100.0;
        }
        else if ((readings[idx+1] >= readings[idx-1])) {
            adj = idx+1;
            pAJ = readings[idx+1];
            pA1 = highestPower - pAJ;
            bestIdx = zeroIndices[idx];
            for(int k=zeroIndices[idx]; k<zeroIndices[idx+1]; k++){
                if(Math.abs(powerTable[k+1][idx] - powerTable[k+1][idx+1] - pA1) <=
                        Math.abs(powerTable[k][idx] - powerTable[k][idx+1] - pA1)) {
                    bestIdx = k+1;
                }
            }
            double t = Math.pow(10.0, readings[idx-1] / 10.0)
                    + Math.pow(10.0, readings[idx] / 10.0)
                    + Math.pow(10.0, readings[idx+1] / 10.0);
            accuracy = (1.0-(Math.abs(t/energy - weights[bestIdx])/weights[bestIdx])) * 100.0;
        }
        else if (readings[idx-1] >= readings[idx+1]) {
            adj = idx-1;
            pAJ = readings[idx-1];
            pA1 = highestPower - pAJ;
            bestIdx = zeroIndices[idx-1];
            for(int k=zeroIndices[idx-1]; k<zeroIndices[idx]; k++){
                if(Math.abs(powerTable[k+1][idx] - powerTable[k+1][idx-1] - pA1) <=
                        Math.abs(powerTable[k][idx] - powerTable[k][idx-1] - pA1)) {
                    bestIdx = k+1;
                }
            }
            double t = Math.pow(10.0, readings[idx-1] / 10.0)
                    + Math.pow(10.0, readings[idx] / 10.0)
                    + Math.pow(10.0, readings[idx+1] / 10.0);
            accuracy = (1.0-(Math.abs(t/energy - weights[bestIdx])/weights[bestIdx])) * 100.0;
        }
        
        int tempAngle;
        // At the first or last table row there is no row on one side to interpolate with, so the
        // angle is the row's own 3*bestIdx, giving -60 or 60 after the shift.
        if(bestIdx==0 || bestIdx==powerTable.length-1) {    // edge condition when bestIdx is zero or max index
            tempAngle = 3*bestIdx*1000;
        }
        else if((pA1-(powerTable[bestIdx][idx]-powerTable[bestIdx][adj]))*
                (pA1-(powerTable[bestIdx+1][idx]-powerTable[bestIdx+1][adj])) <= 0) {   // lies in next bin
            // Linear interpolation across one 3-degree row step: with bestIdx 10, row gaps 2 and 4
            // and pA1 3, the result is 30 + 3/2 * 1 = 31.5, which becomes -28.5 after the shift.
            this.beamAngle = 3*bestIdx + (3/(powerTable[bestIdx+1][idx]-powerTable[bestIdx+1][adj]-
                (powerTable[bestIdx][idx]-powerTable[bestIdx][adj]))) * (pA1-(powerTable[bestIdx][idx]-
                powerTable[bestIdx][adj]));
            tempAngle = (int)(this.beamAngle*1000.0);
        }
        else if((pA1-(powerTable[bestIdx][idx]-powerTable[bestIdx][adj]))*
                (pA1-(powerTable[bestIdx-1][idx]-powerTable[bestIdx-1][adj])) <= 0) {   // lies in previous bin
            // Same interpolation toward the previous row, stepping down from 3*bestIdx by the
            // fraction of the gap.
            this.beamAngle = 3*bestIdx - (3/(powerTable[bestIdx][idx]-powerTable[bestIdx][adj]-
                (powerTable[bestIdx-1][idx]-powerTable[bestIdx-1][adj]))) * ((powerTable[bestIdx][idx]-
                powerTable[bestIdx][adj])-pA1);
            tempAngle = (int)(this.beamAngle*1000.0);
        }
        else {                                                      // default when neither neighbouring bin matches
            // If pA1 lies in neither neighbouring interval, the angle falls back to the row
            // itself.
            tempAngle = 3*bestIdx*1000;
        }
        // Scaling by 1000 and casting to int truncates the angle toward zero to three decimals
        // before the shift below.
        this.beamAngle = (double)tempAngle / 1000.0;
        
        // Angle correction: shift the table angle so that it is centred on zero
        this.beamAngle -= 60.0;    
        this.complete = true;
        
        return ((int)(accuracy*100))/100.0;
    }
    
    @Override
    public String toString() {
        String disp = new String();
        // Two-digit padding gives element labels E01 to E07.
        DecimalFormat df = new DecimalFormat("00");
        disp = "MAC: " + device.mac + "\n";
        disp += "Power: " + formatPower(this.powerSum) + "\n";
        for(int i=0; i<device.elementCount; i++) {
            // Each line prints one element's smoothed reading under its 1-based ID.
            disp += "E" + df.format(i+1) + ": " + formatPower(this.readings[i]) + "\n";
        }
        disp += "Theta: " + Double.toString(this.theta) + " deg\n";
        disp += "Phi: " + Double.toString(this.phi) + " deg\n";
        return disp;
    }
}
