#!/usr/bin/env python3
"""Build step run by Maven before compiling (generate-sources).

1. Unpacks the AARs that Maven copied to target/aars: their classes.jar (and libs/*.jar) into
   target/classes, their res/ into target/aar/<name>/res, made readable for Debian's aapt (v1):
   `<id name=.../>` written as `<item type="id" .../>`, and `android:lStar` (API 31, unknown to the
   API 29 framework-res) taken out.
2. Runs aapt over src/main/AndroidManifest.xml, src/main/res and the AARs' res: R.java for the app's
   package, for the other packages whose R the sources import, and for each AAR's package (compiled
   here into target/r-classes and target/classes), and the resources apk that Robolectric reads (target/resources.ap_).
3. Stages the sources: src/main/java less the files named in kept-out/*.txt (one list a part, a
   path a line), into target/staged-java.
4. Writes com/android/tools/test_config.properties, which points Robolectric at the apk, manifest
   and assets.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aars")
AAR_OUT = os.path.join(TARGET, "aar")
CLASSES = os.path.join(TARGET, "classes")
GEN_R = os.path.join(TARGET, "generated-sources", "r")
STAGED = os.path.join(TARGET, "staged-java")
APK = os.path.join(TARGET, "resources.ap_")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
RES = os.path.join(ROOT, "src", "main", "res")
ASSETS = os.path.join(ROOT, "src", "main", "assets")
SRC = os.path.join(ROOT, "src", "main", "java")
KEPT_OUT = os.path.join(ROOT, "kept-out")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

# The app's own packages whose R the sources import, beside the app's package of the manifest.
APP_R_PACKAGES = [
    "com.ad", "com.dranero.reward", "com.netease.newsfeedshybrid", "com.syvolin.alertmodel", "com.syvolin.alertui",
    "com.syvolin.babycam", "com.syvolin.base", "com.syvolin.cloud", "com.syvolin.yiplayer",
    "com.xiaomi.mihome.sdk",
]


def unpack_aars():
    packages = []
    res_dirs = []
    fresh = []
    for name in sorted(os.listdir(AARS)) if os.path.isdir(AARS) else []:
        if not name.endswith(".aar"):
            continue
        aar = os.path.join(AARS, name)
        out = os.path.join(AAR_OUT, name[:-4])
        stamp = os.path.join(out, ".unpacked")
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            jars = [os.path.join(out, "classes.jar")]
            libs = os.path.join(out, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for member in z.namelist():
                            if member.endswith(".class") or not member.endswith("/"):
                                if member.startswith("META-INF/") and member.endswith(".kotlin_module"):
                                    z.extract(member, CLASSES)
                                elif not member.startswith("META-INF/"):
                                    z.extract(member, CLASSES)
            res = os.path.join(out, "res")
            if os.path.isdir(res):
                # Folders for API levels past the framework-res that aapt reads (29) name
                # resources that it lacks; the lower levels' resources stand in for them.
                for d in os.listdir(res):
                    m = re.search(r"-v(\d+)$", d)
                    if m and int(m.group(1)) > 29:
                        shutil.rmtree(os.path.join(res, d))
                for dp, _, fns in os.walk(res):
                    for fn in fns:
                        if fn.endswith(".xml"):
                            p = os.path.join(dp, fn)
                            with open(p, encoding="utf-8") as f:
                                text = f.read()
                            fixed = re.sub(r"<id name=", '<item type="id" name=', text)
                            fixed = re.sub(r'<item type="id" (name="[^"]*")\s*/>', r'<item type="id" \1/>', fixed)
                            fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", fixed)
                            fixed = re.sub(r'\s*android:lStar="[^"]*"', "", fixed)
                            if fixed != text:
                                with open(p, "w", encoding="utf-8") as f:
                                    f.write(fixed)
            fresh.append(res)
            open(stamp, "w").close()
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            m = re.search(r'package="([^"]+)"', f.read())
        if m:
            packages.append(m.group(1))
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
    if fresh:
        fix_for_aapt1(res_dirs)
    return packages, res_dirs


def fix_for_aapt1(res_dirs):
    """aapt v1 knows no <macro> (aapt2's): each @macro/NAME becomes the macro's value. It also
    refuses an attribute named twice in one declare-styleable (the repeat goes), an android:
    attribute given a format, and a layout's reference to an id that it defines further on."""
    xmls = []
    for res in res_dirs:
        for dp, _, fns in os.walk(res):
            xmls += [os.path.join(dp, fn) for fn in fns if fn.endswith(".xml")]
    macros = {}
    macro_re = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
    for p in xmls:
        with open(p, encoding="utf-8") as f:
            text = f.read()
        for m in macro_re.finditer(text):
            macros[m.group(1)] = m.group(2).strip()

    def expand(value, depth=0):
        m = re.fullmatch(r"@macro/(\S+)", value)
        if m and depth < 10 and m.group(1) in macros:
            return expand(macros[m.group(1)], depth + 1)
        return value

    def dedupe(block):
        seen = set()

        def keep(m):
            if m.group(1) in seen:
                return ""
            seen.add(m.group(1))
            return m.group(0)
        return re.sub(r'<attr\b[^>]*\bname="([^"]+)"[^>]*/>', keep, block.group(0))

    for p in xmls:
        with open(p, encoding="utf-8") as f:
            text = f.read()
        fixed = macro_re.sub("", text)
        fixed = re.sub(r"@macro/([\w.]+)", lambda m: expand(m.group(0)), fixed)
        fixed = re.sub(r"<declare-styleable\b.*?</declare-styleable>", dedupe, fixed, flags=re.S)
        # An android: attribute is the framework's: naming its format again redefines it.
        fixed = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", fixed)
        # A percentage dimen (aapt2's) is a fraction to aapt v1.
        fixed = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', fixed)
        # aapt v1 needs an id defined before a layout names it.
        if os.sep + "layout" in p:
            fixed = fixed.replace('"@id/', '"@+id/')
        if fixed != text:
            with open(p, "w", encoding="utf-8") as f:
                f.write(fixed)


def run_aapt(packages, res_dirs):
    shutil.rmtree(GEN_R, ignore_errors=True)
    os.makedirs(GEN_R, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-S", RES]
    for r in res_dirs:
        cmd += ["-S", r]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    extra = sorted(set(APP_R_PACKAGES + packages))
    cmd += ["--extra-packages", ":".join(extra), "-J", GEN_R, "-F", APK]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed")
    # The AARs' code reads ColorStateListItem_android_lStar, whose attribute was taken out above:
    # point it at the library's own lStar.
    for dp, _, fns in os.walk(GEN_R):
        for fn in fns:
            p = os.path.join(dp, fn)
            with open(p, encoding="utf-8") as f:
                text = f.read()
            m = re.search(r"public static (final )?int ColorStateListItem_lStar ?= ?(\d+);", text)
            if m and "ColorStateListItem_android_lStar" not in text:
                text = text.replace(m.group(0), m.group(0) + "\n        public static %sint ColorStateListItem_android_lStar=%s;" % (m.group(1) or "", m.group(2)))
                with open(p, "w", encoding="utf-8") as f:
                    f.write(text)
    # The R classes are compiled here, onto the class path, rather than handed to kotlinc as
    # sources: R sources in the AARs' packages hide those packages' library classes from kotlinc.
    r_files = [os.path.join(dp, fn) for dp, _, fns in os.walk(GEN_R) for fn in fns if fn.endswith(".java")]
    r_classes = os.path.join(TARGET, "r-classes")
    shutil.rmtree(r_classes, ignore_errors=True)
    result = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", r_classes] + r_files,
                            capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("javac of R failed")
    shutil.copytree(r_classes, CLASSES, dirs_exist_ok=True)


def stage_sources():
    kept_out = set()
    for name in sorted(os.listdir(KEPT_OUT)):
        with open(os.path.join(KEPT_OUT, name), encoding="utf-8") as f:
            for line in f:
                line = line.split("#")[0].strip()
                if line:
                    kept_out.add(line)
    # A developer's trial (never CI's): PREPARE_BRING_IN names a file listing kept-out paths to
    # stage anyway.
    trial = os.environ.get("PREPARE_BRING_IN")
    if trial:
        with open(trial, encoding="utf-8") as f:
            kept_out -= {line.strip() for line in f if line.strip()}
    wanted = set()
    for dp, _, fns in os.walk(SRC):
        for fn in fns:
            p = os.path.join(dp, fn)
            rel = os.path.relpath(p, ROOT)
            if rel in kept_out or not (fn.endswith(".java") or fn.endswith(".kt")):
                continue
            dest = os.path.join(STAGED, os.path.relpath(p, SRC))
            wanted.add(dest)
            if not os.path.exists(dest) or os.path.getmtime(dest) != os.path.getmtime(p) \
                    or os.path.getsize(dest) != os.path.getsize(p):
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copy2(p, dest)
    # A developer's trial (never CI's): PREPARE_EXTRA_SRC names a source folder staged beside.
    extra = os.environ.get("PREPARE_EXTRA_SRC")
    if extra:
        for dp, _, fns in os.walk(extra):
            for fn in fns:
                p = os.path.join(dp, fn)
                dest = os.path.join(STAGED, os.path.relpath(p, extra))
                wanted.add(dest)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copy2(p, dest)
    for dp, _, fns in os.walk(STAGED):
        for fn in fns:
            p = os.path.join(dp, fn)
            if p not in wanted:
                os.remove(p)


def write_test_config():
    d = os.path.join(CLASSES, "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_resource_apk=%s\n" % APK)
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_merged_assets=%s\n" % ASSETS)
        f.write("android_custom_package=com.dorvania.yicamera\n")


if __name__ == "__main__":
    os.makedirs(CLASSES, exist_ok=True)
    pkgs, dirs = unpack_aars()
    run_aapt(pkgs, dirs)
    stage_sources()
    write_test_config()
