package app.mtr

/** The rail stops (sequence and id, as text) where one MTR segment of a leg starts and ends. */
class MtrLegEta {
    var fromStopSeq = ""
    var fromStopId = ""
    var toStopSeq = ""
    var toStopId = ""
}
