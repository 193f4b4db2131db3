package com.teltator.android.blinker;

import android.os.Bundle;

/**
 * A named gesture with pitch and roll angles. The classify methods grade how closely an angle pair
 * matches one pose: 0 close, 1 near, 2 far.
 */
public class Gesture {
    // Name of the gesture.
    String gestureName;

    // Pitch angle.
    float pitch;

    // Roll angle.
    float roll;

    // Angle constants.
    static final double PI_HALF = Math.PI / 2.0f;
    /**
     * Stored as double although divided by a float literal. PI_EIGHTH is about 0.3927 and
     * PI_FOURTH about 0.7854.
     */
    static final double PI_FOURTH = Math.PI / 4.0f;
    static final double PI_EIGHTH = Math.PI / 8.0f;
    static final double PI_SIXTEENTH = Math.PI / 16.0f;

    // Returns 0 when the absolute pitch is within PI/8 of PI/2, 1 when within PI/4,
    // and 2 otherwise.
    static int classifyTilt(float pitch) {
        // Example: pitch -1.5 gives |1.5 - 1.5708| = 0.071, under PI/8, so 0. Pitch 0.9 gives
        // 0.671, under PI/4, so 1.
        float deviation = Math.abs(Math.abs(pitch) - (float) PI_HALF);
        if (deviation < PI_EIGHTH)
            return 0;
        else if (deviation < PI_FOURTH)
            return 1;
        else
            return 2;
    }

    // Returns 0 when pitch is near 0 and absolute roll is near PI, 1 for a small
    // deviation, and 2 for a larger one.
    static int classifyOrientation(float pitch, float roll) {
        // The result is the worse of the two grades. Because roll is compared by magnitude, -PI
        // and PI match equally. Example: pitch 0.3 grades 1 and roll 3.14 grades 0, so the result
        // is 1.
        int firstMatch = 0, secondMatch = 0;
        float pitchDeviation = Math.abs(pitch);
        if (pitchDeviation < 0.19477874452256716)
            firstMatch = 0;
        else if (pitchDeviation < PI_EIGHTH)
            firstMatch = 1;
        else
            firstMatch = 2;
        float rollDeviation = (float) Math.abs(Math.abs(roll) - Math.PI);
        if (rollDeviation < 0.19477874452256716)
            secondMatch = firstMatch;
        else if (rollDeviation < PI_EIGHTH)
            secondMatch = Math.max(1, firstMatch);
        else
            secondMatch = Math.max(2, firstMatch);
        return secondMatch;
    }

    // Put the fields of a gesture into a Bundle.
    public static Bundle toBundle(Gesture gesture) {
        Bundle bundle = new Bundle();
        bundle.putString("gestureName", gesture.gestureName);
        bundle.putFloat("pitch", gesture.pitch);
        bundle.putFloat("roll", gesture.roll);
        return bundle;
    }

    // Retrieve fields from a Bundle to construct a gesture.
    public static Gesture fromBundle(Bundle bundle) {
        Gesture gesture;
        // A null bundle yields null. Missing keys read as a null name and 0 for pitch and roll.
        if (bundle == null) {
            gesture = null;
        } else {
            gesture = new Gesture();
            gesture.gestureName = bundle.getString("gestureName");
            gesture.pitch = bundle.getFloat("pitch");
            gesture.roll = bundle.getFloat("roll");
        }
        return gesture;
    }

    // Create a gesture from the given name.
    static Gesture create(String gesture) {
        // Pitch and roll are zero, so the angles carry no reading.
        Gesture result = new Gesture();
        result.gestureName = gesture;
        result.pitch = 0.0F;
        result.roll = 0.0F;
        return result;
    }

    // Returns 0 when pitch and roll are both near 0, 1 for a small deviation,
    // and 2 for a larger one.
    static int classifyLandscape(float pitch, float roll) {
        int firstMatch = 0, secondMatch = 0;
        // Pitch bands here are PI/16 and PI/8. The roll bands match the other classifiers.
        float pitchDeviation = Math.abs(pitch);
        if (pitchDeviation < PI_SIXTEENTH)
            firstMatch = 0;
        else if (pitchDeviation < PI_EIGHTH)
            firstMatch = 1;
        else
            firstMatch = 2;
        float rollDeviation = Math.abs(roll);
        if (rollDeviation < 0.19477874452256716)
            secondMatch = firstMatch;
        else if (rollDeviation < PI_EIGHTH)
            secondMatch = Math.max(1, firstMatch);
        else
            secondMatch = Math.max(2, firstMatch);
        return secondMatch;
    }

    // Returns 0 when pitch is near 0 and absolute roll is near PI/2, 1 for a small
    // deviation, and 2 for a larger one.
    static int classifyPortrait(float pitch, float roll) {
        int firstMatch = 0, secondMatch = 0;
        float pitchDeviation = Math.abs(pitch);
        if (pitchDeviation < 0.19477874452256716)
            firstMatch = 0;
        else if (pitchDeviation < PI_EIGHTH)
            firstMatch = 1;
        else
            firstMatch = 2;
        float rollDeviation = (float) Math.abs(Math.abs(roll) - PI_HALF);
        if (rollDeviation < 0.19477874452256716)
            secondMatch = firstMatch;
        else if (rollDeviation < PI_EIGHTH)
            secondMatch = Math.max(1, firstMatch);
        else
            secondMatch = Math.max(2, firstMatch);
        return secondMatch;
    }

    // Returns 0 when pitch is near -PI/8 and roll is near 0, 1 for a small deviation,
    // and 2 for a larger one.
    static int classifyTapIn(float pitch, float roll) {
        int firstMatch = 0, secondMatch = 0;
        // Offsetting by PI/8 centres pitch at -PI/8. Example: pitch -0.4 gives |-0.4 + 0.3927| =
        // 0.007, under PI/16, so 0.
        float adjPitch = (float) Math.abs(pitch + PI_EIGHTH);
        if (adjPitch < PI_EIGHTH / 2.0f)
            firstMatch = 0;
        else if (adjPitch < PI_EIGHTH)
            firstMatch = 1;
        else
            firstMatch = 2;
        float adjRoll = Math.abs(roll);
        if (adjRoll < 0.19477874452256716)
            secondMatch = firstMatch;
        else if (adjRoll < PI_EIGHTH)
            secondMatch = Math.max(1, firstMatch);
        else
            secondMatch = Math.max(2, firstMatch);
        return secondMatch;
    }

    // Returns 0 when pitch is near PI/2 and roll is within PI/2 of 0, 1 for a larger
    // deviation, and 2 when pitch is far off.
    static int classifyTapRight(float pitch, float roll) {
        int firstMatch = 0;
        int secondMatch = 0;
        float pitchDeviation = (float) Math.abs(pitch - PI_HALF);
        if (pitchDeviation < PI_EIGHTH) {
            firstMatch = 0;
        } else if (pitchDeviation < PI_FOURTH) {
            firstMatch = 1;
        } else {
            firstMatch = 2;
        }
        float rollDeviation = Math.abs(roll);
        // Roll grades 0 below PI/2 and 1 at or beyond it, so roll alone never yields 2.
        if (rollDeviation < PI_FOURTH) {
            secondMatch = 0;
        } else if (rollDeviation < PI_HALF) {
            secondMatch = 0;
        } else {
            secondMatch = 1;
        }
        return Math.max(secondMatch, firstMatch);
    }

    // Returns 0 when pitch is near -PI/2 and roll is within PI/2 of 0, 1 for a larger
    // deviation, and 2 when pitch is far off.
    static int classifyTapLeft(float pitch, float roll) {
        int firstMatch = 0;
        int secondMatch = 0;
        float pitchDeviation = (float) Math.abs(pitch + PI_HALF);
        if (pitchDeviation < PI_EIGHTH) {
            firstMatch = 0;
        } else if (pitchDeviation < PI_FOURTH) {
            firstMatch = 1;
        } else {
            firstMatch = 2;
        }
        float rollDeviation = Math.abs(roll);
        // Same roll rule as classifyTapRight: below PI/2 roll adds nothing, and beyond it the
        // grade is at least 1.
        if (rollDeviation < PI_FOURTH) {
            secondMatch = 0;
        } else if (rollDeviation < PI_HALF) {
            secondMatch = 0;
        } else {
            secondMatch = 1;
        }
        return Math.max(secondMatch, firstMatch);
    }

}
