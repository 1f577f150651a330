package pl.garlemex.charset_converter;

public final class R {
}
