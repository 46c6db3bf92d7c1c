#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied to target/aar (run from the project root).

Classes (classes.jar, libs/*.jar) go to target/classes, or target/test-classes for AARs that only tests
bring (androidx.test:monitor). Each AAR's manifest, R.txt, assets and res go to target/aar/x/<name>/, the res
rewritten by fix_res() so that Debian's aapt v1 (framework API 29) links it. target/aar/order.txt lists
the unpacked main AARs in pom order, which is the order their resources overlay each other (first wins).
"""
import io, os, re, shutil, zipfile
import xml.etree.ElementTree as ET

AAR, X = "target/aar", "target/aar/x"
NS = "{http://maven.apache.org/POM/4.0.0}"


def pom_aars():
    """File names (as copy-dependencies writes them) of the pom's non-test AARs, in pom order."""
    out = []
    for d in ET.parse("pom.xml").getroot().iterfind(f"{NS}dependencies/{NS}dependency"):
        t = lambda k: d.findtext(NS + k)
        if t("type") == "aar" and t("scope") != "test":
            out.append(f"{t('groupId')}.{t('artifactId')}-{t('version')}.aar")
    return out


def fix_res(src, dst):
    """Copies a res folder, rewritten for aapt v1 against API 29 (see BUILD-NOTES.md)."""
    files = [(d, f) for d in sorted(os.listdir(src)) if not re.search(r"-v3\d(-|$)", d)
             for f in sorted(os.listdir(os.path.join(src, d)))]
    text = {}
    for d, f in files:
        if f.endswith(".xml"):
            with open(os.path.join(src, d, f), encoding="utf-8") as h:
                text[d, f] = h.read()
    macros = {}
    for (d, f), t in text.items():
        if d.startswith("values"):
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t))
    for (d, f), t in text.items():
        if d.startswith("values"):
            t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", t)
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), t)
            t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', t)
            if '<attr name="android:lStar"' in t:  # API 31 attr: a private float attr keeps the index name
                t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar"/>')
                t = t.replace("</resources>", '<attr name="android_lStar" format="float"/></resources>')
        else:
            t = t.replace('"@id/', '"@+id/')
        t = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), t)
        text[d, f] = t
    for d, f in files:
        os.makedirs(os.path.join(dst, d), exist_ok=True)
        if (d, f) in text:
            with open(os.path.join(dst, d, f), "w", encoding="utf-8") as h:
                h.write(text[d, f])
        else:
            shutil.copy(os.path.join(src, d, f), os.path.join(dst, d, f))


def unpack(aar, classes):
    out = os.path.join(X, aar[:-4])
    if os.path.exists(out + "/.done"):
        return
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(os.path.join(AAR, aar)) as z:
        for name in z.namelist():
            if name == "classes.jar" or re.fullmatch(r"libs/[^/]+\.jar", name):
                with zipfile.ZipFile(io.BytesIO(z.read(name))) as jar:
                    jar.extractall(classes, [n for n in jar.namelist() if n != "META-INF/MANIFEST.MF"])
            elif name in ("AndroidManifest.xml", "R.txt") or name.startswith(("assets/", "res/")):
                z.extract(name, out + "/raw")
    for f in ("AndroidManifest.xml", "R.txt", "assets"):
        if os.path.exists(f"{out}/raw/{f}"):
            os.rename(f"{out}/raw/{f}", f"{out}/{f}")
    if os.path.isdir(out + "/raw/res"):
        fix_res(out + "/raw/res", out + "/res")
    shutil.rmtree(out + "/raw", ignore_errors=True)
    open(out + "/.done", "w").close()


if __name__ == "__main__":
    main = pom_aars()
    copied = [f for f in os.listdir(AAR) if f.endswith(".aar")]
    for aar in copied:
        unpack(aar, "target/classes" if aar in main else "target/test-classes")
    with open(os.path.join(AAR, "order.txt"), "w") as h:
        h.write("".join(a[:-4] + "\n" for a in main if a in copied))
