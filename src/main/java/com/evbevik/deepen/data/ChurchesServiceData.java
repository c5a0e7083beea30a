/*
 * Result for ChurchesServiceListener: array calls fill churches, the single-church call fills
 * church.
 */
package com.evbevik.deepen.data;

import java.util.ArrayList;

public class ChurchesServiceData {

    public ArrayList<Church> churches = new ArrayList<>();
    public Church church;
}
