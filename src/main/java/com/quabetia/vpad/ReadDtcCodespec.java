package com.quabetia.vpad;

/**
 * The DTC screen SpecFuncActivity opens for HINO databases; it reads and shows the codes as
 * ReadDtcCode does.
 */
public class ReadDtcCodespec extends ReadDtcCode {
}
