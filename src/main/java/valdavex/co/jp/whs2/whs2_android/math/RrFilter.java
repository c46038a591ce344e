/*
 * Keeps up to 600 recent RR beats and judges whether a steady heart rate can be read from them.
 * currentRate and computeRate each work on a newest-first copy of the list. The copy holds the
 * same RrBeat objects, so validity flags set there stay on the stored beats. currentRate returns 0
 * unless the newest beat passes range, neighbour and consistency checks, and otherwise averages up
 * to 8 of the newest valid beats. computeRate instead falls back to the last rate it produced.
 */
package valdavex.co.jp.whs2.whs2_android.math;

import java.util.ArrayList;
import java.util.List;

public class RrFilter {

    private static int maxHistory = 600;
    private int requiredBeats = 8;
    private int maxDiffMs = 15;
    private int toleranceMs = 30;
    private int maxRrMs = 2000;
    private int minRrMs = 350;

    private List<RrBeat> beats = new ArrayList<>();

    private boolean isPlausible(int rr) {
        return isBelowMax(rr) && isAboveMin(rr);
    }

    private boolean isWithinTolerance(int rr, int bpm) {
        return Math.abs(rr - bpm) < toleranceMs;
    }

    private boolean isBelowMax(int rm) {
        return rm <= maxRrMs;
    }

    private boolean isSimilar(int a, int b) {
        return Math.abs(a - b) <= maxDiffMs;
    }

    private List<RrBeat> reversed(List<RrBeat> beats) {
        List<RrBeat> reversedList = new ArrayList<>();
        for (int i = beats.size() - 1; i >= 0; i--) {
            reversedList.add(beats.get(i));
        }
        return reversedList;
    }

    private boolean isAboveMin(int rm) {
        return rm >= minRrMs;
    }

    /**
     * Averages the bpm of the first valid beats, stopping at 8; fewer beats are still averaged,
     * and none gives 0.
     */
    private int averageFirstValid(List<RrBeat> beats) {
        int result = 0;
        int rate = 0;
        int count = 0;
        for (RrBeat item : beats) {
            if (item.isValid()) {
                rate += item.getBpm();
                count++;
            }
            if (count == requiredBeats) {
                break;
            }
        }
        if (count != 0) result = rate / count;
        return result;
    }

    /**
     * Counts beats from index 1 to the second-last whose bpm is within 15 of the newer neighbour.
     * It returns their mean only once 8 are found, otherwise 0, so lists shorter than 10 beats
     * always give 0.
     */
    private int averageConsistent(List<RrBeat> beats) {

        int result = 0;
        int rate = 0;
        int count = 0;

        for (int i = 1; i < beats.size() - 1; i++) {

            RrBeat item = beats.get(i);

            if (isSimilar(beats.get(i).getBpm(), beats.get(i - 1).getBpm())) {
                rate += item.getBpm();
                count++;
            }

            if (count == requiredBeats) {
                break;
            }
        }

        if (count == requiredBeats) {
            result = rate / count;
        }

        return result;
    }

    public int size() {
        return this.beats.size();
    }

    /**
     * Marks a beat invalid when its RR lies outside 350–2000 ms or, from the second beat on, its
     * bpm differs by more than 15 from the next older beat. The last beat is never checked, and
     * this pass only clears flags.
     */
    public List<RrBeat> markInvalid(List<RrBeat> beats) {
        for (int i = 0; i < beats.size() - 1; i++) {
            RrBeat item=beats.get(i);
            RrBeat itemNext=beats.get(i+1);

            if (!isPlausible((int)item.getRrMs()) || i > 0 && !isSimilar(item.getBpm(), itemNext.getBpm())) {
                item.setValid(false);
            }
        }

        validateFirst(beats);
        return beats;
    }

    public void add(RrBeat beat) {
        // Drops the oldest beat at the 600 limit.
        if (beats.size() == maxHistory) {
            beats.remove(0);
        }
        beats.add(beat);
    }

    /**
     * Needs a valid newest beat after markInvalid; with fewer than 10 beats validateFirst always
     * fails it, so the rate is 0.
     */
    public int currentRate() {
        if (beats.size() == 0) {
            return 0;
        }
        List<RrBeat> beats = markInvalid(reversed(this.beats));
        if (!beats.get(0).isValid()) {
            return 0;
        }

        return averageFirstValid(beats);
    }

    /**
     * The newest beat stays valid only if a consistent average exists and the newest bpm is less
     * than 30 away from it.
     */
    public void validateFirst(List<RrBeat> beats) {
        if (!beats.get(0).isValid()) {
            return;
        }

        int bpm = averageConsistent(beats);

        if (bpm == 0) {
            beats.get(0).setValid(false);
            return;
        }

        if (!isWithinTolerance(beats.get(0).getBpm(), bpm)) {
            beats.get(0).setValid(false);
        }
    }

    /**
     * The last rate computeRate averaged from 8 valid beats; it is returned whenever a fresh one
     * cannot be formed.
     */
    private int lastRate=0;

    public int computeRate() {
        if (beats.size() == 0) {
            return 0;
        }
        List<RrBeat> beats = reversed(this.beats);

        // Counts dissimilar beats in the leading run from the newest beat; 8 in a row before any
        // similar beat returns lastRate. Out-of-range beats after the newest are marked invalid
        // without ending the run.
        int consequentInvalidBeats = 0;
        boolean firstInvalid = true;
        for (int i = 0; i < beats.size() - 1; i++) {
            RrBeat item = beats.get(i);
            RrBeat itemNext = beats.get(i + 1);
            if (item.getRrMs() < 350  || item.getRrMs() > 2000) {
                if (i == 0) {
                    return lastRate;
                }

                item.setValid(false);

            } else if (!isSimilar(item.getBpm(), itemNext.getBpm())) {
                item.setValid(false);
                if (firstInvalid) {
                    consequentInvalidBeats++;
                    if ((consequentInvalidBeats >= requiredBeats)) {

                        return lastRate;
                    }
                }
            } else {
                // Unlike markInvalid, this pass also restores valid flags.
                item.setValid(true);
                firstInvalid = false;
            }
        }

        int rate = 0;
        int beatsCount = 0;
        // Averages the first 8 valid beats, excluding the oldest; lastRate changes only when all 8
        // are found, for example bpms summing to 600 give 75.
        for (int i = 0; i < beats.size() - 1; i++) {
            if (beats.get(i).isValid()) {
                rate += beats.get(i).getBpm();
                beatsCount++;
            }
            if (beatsCount == requiredBeats) {
                break;
            }
        }

        if (beatsCount == requiredBeats) {
            lastRate = rate / beatsCount;
        }

        return lastRate;
    }
}
