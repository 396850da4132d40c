package app.model2

import app.mtr.MtrLegEta

/**
 * The MTR segments of a rail leg (one per line change, up to four) and where each change sits in
 * the collapsed and expanded stop lists (-1 when there is none).
 */
class MtrEtaData {
    var leg1_eta = MtrLegEta()
    var leg2_eta = MtrLegEta()
    var leg3_eta = MtrLegEta()
    var leg4_eta = MtrLegEta()
    var leg2CollapsedIndex = -1
    var leg2ExpandedIndex = -1
    var leg3CollapsedIndex = -1
    var leg3ExpandedIndex = -1
}
