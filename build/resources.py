#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for; run by exec-maven-plugin at generate-sources.

1. Compiles AndroidManifest.xml, src/main/res and the libraries' res with Debian's aapt into
   target/resources.ap_. The libraries' res come unpacked from build/android-libs.
   The ids of the app's own resources are pinned to the committed
   cn/pelmeno/app/R.java by a generated public.xml.
2. Writes each library's R class (target/generated-sources/r) from its R.txt with the final ids.
3. Writes com/android/tools/test_config.properties for Robolectric (target/test-config).
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
AAR = os.path.join(ROOT, "build", "android-libs", "target", "aar")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_R = os.path.join(ROOT, "src/main/java/cn/pelmeno/app/R.java")
APP_PACKAGE = "cn.pelmeno.app"
# Framework attributes newer than Debian's framework-res (API 29): taken out of the library
# resources that aapt reads, put back into the R classes from the libraries' R.txt.
NEW_FRAMEWORK_ATTRS = ["lStar"]
MAX_QUALIFIER_API = 29


def aars():
    return sorted(d for d in os.listdir(AAR) if os.path.isdir(os.path.join(AAR, d))) if os.path.isdir(AAR) else []


def qualifier_api(dirname):
    m = re.search(r"-v(\d+)$", dirname)
    return int(m.group(1)) if m else 0


def library_res():
    """Copies of the libraries' res folders that aapt can read."""
    dirs = []
    for d in aars():
        src = os.path.join(AAR, d, "res")
        if not os.path.isdir(src):
            continue
        dst = os.path.join(T, "lib-res", d)
        shutil.rmtree(dst, ignore_errors=True)
        for sub in os.listdir(src):
            if qualifier_api(sub) > MAX_QUALIFIER_API:
                continue
            shutil.copytree(os.path.join(src, sub), os.path.join(dst, sub))
        for p in xml_files(dst):
            text = open(p, encoding="utf-8").read()
            new = aapt2_to_aapt(text)
            for a in NEW_FRAMEWORK_ATTRS:
                new = re.sub(r'\s*<attr name="android:%s"\s*/>' % a, "", new)
                new = re.sub(r'\s*<item name="android:%s">[^<]*</item>' % a, "", new)
                new = re.sub(r'\s+android:%s="[^"]*"' % a, "", new)
            if new != text:
                open(p, "w", encoding="utf-8").write(new)
        if os.path.isdir(dst):
            dirs.append(dst)
    expand_macros(dirs)
    return dirs


def xml_files(top):
    for dirpath, _, files in os.walk(top):
        for f in files:
            if f.endswith(".xml"):
                yield os.path.join(dirpath, f)


def aapt2_to_aapt(text):
    """aapt2's forms that Debian's aapt (v1) does not read, in aapt's older spelling."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', text)
    # A framework attribute is declared with no format inside a styleable.
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    # A fraction given as a dimension.
    text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return text


def expand_macros(dirs):
    """aapt2's <macro> resources: each @macro/name reference is replaced by the macro's value."""
    macros, files = {}, [p for d in dirs for p in xml_files(d)]
    for p in files:
        text = open(p, encoding="utf-8").read()
        found = re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text)
        if found:
            macros.update((n, v.strip()) for n, v in found)
            open(p, "w", encoding="utf-8").write(re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text))
    def value(name):
        v = macros[name]
        return value(v[len("@macro/"):]) if v.startswith("@macro/") else v
    for p in files:
        text = open(p, encoding="utf-8").read()
        if "@macro/" in text:
            open(p, "w", encoding="utf-8").write(re.sub(r"@macro/([\w.]+)", lambda m: value(m.group(1)), text))


def committed_app_ids():
    ids, cls = {}, None
    for line in open(APP_R, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            cls = m.group(1)
            continue
        m = re.match(r"\s*public static int (\w+) = (\d+);", line)
        if m and cls != "styleable":
            ids[(cls, m.group(1))] = int(m.group(2))
    return ids


def app_defined_resources(res):
    """(type, name) of what src/main/res defines, names as in R (dots become underscores)."""
    found = set()
    for sub in os.listdir(res):
        typ = sub.split("-")[0]
        for f in os.listdir(os.path.join(res, sub)):
            p = os.path.join(res, sub, f)
            if typ != "values":
                found.add((typ, f.split(".")[0]))
            if not f.endswith(".xml"):
                continue
            text = open(p, encoding="utf-8").read()
            for m in re.finditer(r"@\+id/(\w+)", text):
                found.add(("id", m.group(1)))
            if typ == "values":
                for m in re.finditer(r'<(string|color|dimen|style|attr|bool|integer|string-array|array|drawable)\b[^>]*\bname="([^"]+)"', text):
                    t = {"string-array": "array"}.get(m.group(1), m.group(1))
                    if m.group(2).startswith("android:"):
                        continue
                    found.add((t, m.group(2).replace(".", "_")))
                for m in re.finditer(r'<item\b[^>]*type="(\w+)"[^>]*name="([^"]+)"|<item\b[^>]*name="([^"]+)"[^>]*type="(\w+)"', text):
                    t, n = (m.group(1), m.group(2)) if m.group(1) else (m.group(4), m.group(3))
                    found.add((t, n))
    return found


def write_public_xml(res, lib_dirs):
    ids = committed_app_ids()
    defined = app_defined_resources(res)
    names = {}
    for sub in os.listdir(res):
        for f in os.listdir(os.path.join(res, sub)):
            text = open(os.path.join(res, sub, f), encoding="utf-8", errors="ignore").read() if f.endswith(".xml") else ""
            for m in re.finditer(r'name="([\w.]+)"', text):
                names[m.group(1).replace(".", "_")] = m.group(1)
    out = os.path.join(T, "res-public", "values")
    os.makedirs(out, exist_ok=True)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for (typ, name), value in sorted(ids.items()):
        if (typ, name) in defined:
            real = names.get(name, name) if typ in ("style", "attr") else name
            lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (typ, real, value))
    # aapt (v1) wants an id declared before a layout refers to it with @id/, as aapt2 does not.
    ids = set()
    for d in [res] + lib_dirs:
        for p in xml_files(d):
            ids.update(re.findall(r"@\+id/(\w+)", open(p, encoding="utf-8").read()))
    lines += ['  <item type="id" name="%s"/>' % i for i in sorted(ids)]
    lines.append("</resources>")
    open(os.path.join(out, "public.xml"), "w").write("\n".join(lines) + "\n")
    return os.path.dirname(out)


def run_aapt(lib_dirs):
    res = os.path.join(ROOT, "src/main/res")
    public = write_public_xml(res, lib_dirs)
    sym = os.path.join(T, "aapt")
    shutil.rmtree(sym, ignore_errors=True)
    os.makedirs(os.path.join(sym, "gen"))
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
           "-I", FRAMEWORK, "-F", os.path.join(T, "resources.ap_"),
           "-J", os.path.join(sym, "gen"), "--output-text-symbols", sym,
           "-S", res, "-S", public]
    for d in lib_dirs:
        cmd += ["-S", d]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("aapt failed")
    return os.path.join(sym, "R.txt")


def read_symbols(path):
    """{(kind, type, name): value} from an R.txt; arrays as lists of ints."""
    syms = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        kind, typ, name, value = parts
        if kind == "int[]":
            body = value.strip().strip("{}").strip()
            syms[(typ, name)] = [int(v, 16) for v in body.split(",") if v.strip()]
        else:
            v = value.strip()
            syms[(typ, name)] = int(v, 16) if v.startswith("0x") else int(v)
    return syms


def check_app_ids(final):
    bad = []
    for (typ, name), value in committed_app_ids().items():
        got = final.get((typ, name))
        if got is not None and got != value:
            bad.append("%s/%s: R.java %d, aapt %d" % (typ, name, value, got))
    if bad:
        sys.exit("app resource ids differ from the committed R.java:\n" + "\n".join(bad))


def owner(lib, child):
    """The styleable a child index belongs to: the longest styleable name it starts with."""
    names = [n for (t, n), v in lib.items() if t == "styleable" and isinstance(v, list) and child.startswith(n + "_")]
    return max(names, key=len) if names else None


def styleable(lib, final, name):
    """The final array of one library styleable and its children's indexes."""
    lib_array = lib[("styleable", name)]
    attrs = {}
    for (typ, child), idx in lib.items():
        if typ == "styleable" and isinstance(idx, int) and owner(lib, child) == name:
            attr = child[len(name) + 1:]
            fin = final.get(("styleable", child))
            fin_array = final.get(("styleable", name))
            if fin is not None and fin_array is not None and fin < len(fin_array):
                attrs[attr] = fin_array[fin]
            elif attr.startswith("android_") and idx < len(lib_array):
                attrs[attr] = lib_array[idx]
    ordered = sorted(attrs.items(), key=lambda kv: kv[1])
    return [v for _, v in ordered], {a: i for i, (a, _) in enumerate(ordered)}


def write_library_r(final):
    out = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(out, ignore_errors=True)
    by_package = {}
    for d in aars():
        rtxt = os.path.join(AAR, d, "R.txt")
        man = os.path.join(AAR, d, "AndroidManifest.xml")
        if not (os.path.exists(rtxt) and os.path.exists(man)) or os.path.getsize(rtxt) == 0:
            continue
        pkg = re.search(r'package="([^"]+)"', open(man).read()).group(1)
        by_package.setdefault(pkg, {}).update(read_symbols(rtxt))
    for pkg, lib in by_package.items():
        if pkg == APP_PACKAGE:
            continue
        types = {}
        for (typ, name), value in lib.items():
            if typ == "styleable":
                if isinstance(value, list):
                    array, idx = styleable(lib, final, name)
                    types.setdefault(typ, []).append("public static int[] %s = {%s};" % (name, ", ".join("0x%08x" % v for v in array)))
                    for attr, i in idx.items():
                        types[typ].append("public static int %s_%s = %d;" % (name, attr, i))
            elif (typ, name) in final:
                types.setdefault(typ, []).append("public static int %s = 0x%08x;" % (name, final[(typ, name)]))
        lines = ["package %s;" % pkg, "", "public final class R {"]
        for typ in sorted(types):
            lines.append("  public static final class %s {" % typ)
            lines += ["    " + l for l in sorted(set(types[typ]))]
            lines.append("  }")
        lines.append("}")
        d = os.path.join(out, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, "R.java"), "w").write("\n".join(lines) + "\n")


def write_test_config():
    d = os.path.join(T, "test-config", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "test_config.properties"), "w").write(
        "android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
        % (os.path.join(T, "resources.ap_"), os.path.join(ROOT, "src/main/AndroidManifest.xml"), APP_PACKAGE))


def main():
    # Put back by build/hilt.py after kapt, which must not see it (see there).
    stale = os.path.join(T, "src", "cn/pelmeno/app/MyApplication_HiltComponents.java")
    if os.path.exists(stale):
        os.remove(stale)
    final = read_symbols(run_aapt(library_res()))
    check_app_ids(final)
    write_library_r(final)
    write_test_config()


if __name__ == "__main__":
    main()
