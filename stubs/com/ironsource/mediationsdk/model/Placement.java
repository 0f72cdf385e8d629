// Stand-in for the IronSource mediation SDK's placement (not served by any registry); used as a type only.
package com.ironsource.mediationsdk.model;

public class Placement {
}
