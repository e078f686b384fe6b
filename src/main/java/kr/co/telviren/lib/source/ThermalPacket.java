package kr.co.telviren.lib.source;

/** Thermal camera data; the recorder stand-in has no thermal camera, so none is ever received. */
public class ThermalPacket {
}
