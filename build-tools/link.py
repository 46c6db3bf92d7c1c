#!/usr/bin/env python3
"""Links the app's and the AARs' resources with Debian's aapt v1 into target/resources.ap_ (run after aar.py).

The app's ids are those of the committed R.java: a values/public.xml made from it pins every entry that
exists (attr and anim can't be pinned: aapt v1 forces attr to type 0x7f01, R.java has anim there). aapt's R
for the app package is not used. Each library gets an R class with the linked ids of the entries its R.txt
names, compiled into target/classes. Robolectric finds the result through
com/android/tools/test_config.properties on the test class path.
"""
import glob, os, re, shutil, subprocess, sys
sys.dont_write_bytecode = True  # no __pycache__ in build-tools/
from aar import fix_res  # noqa: E402

PKG = "com.galvalio.x9xtream"
R_JAVA = "src/main/java/" + PKG.replace(".", "/") + "/R.java"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
OUT = "target/aapt"
APK = "target/resources.ap_"
ORDER = [l.strip() for l in open("target/aar/order.txt") if l.strip()]
LIBS = ["target/aar/x/" + a for a in ORDER]


def newest(paths):
    files = [p for path in paths for p in ([path] + glob.glob(path + "/**", recursive=True)) if os.path.isfile(p)]
    return max(map(os.path.getmtime, files), default=0)


def aapt(apk, res_dirs, manifest, *extra):
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK, "-F", apk]
    for d in res_dirs:
        cmd += ["-S", d]
    if subprocess.run(cmd + list(extra)).returncode:
        sys.exit("link.py: aapt failed (the files named above; res is linked from its copy under target/)")


def manifest():
    """The app manifest, given package="com.galvalio.x9xtream" when it has none (aapt needs it)."""
    src = "src/main/AndroidManifest.xml"
    if not os.path.exists(src):
        print("link.py: no " + src + ", linking with an empty manifest", file=sys.stderr)
        text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android"/>'
    else:
        text = open(src, encoding="utf-8").read()
    if not re.search(r"<manifest[^>]*\spackage=", text):
        text = text.replace("<manifest", f'<manifest package="{PKG}"', 1)
    with open(OUT + "/AndroidManifest.xml", "w", encoding="utf-8") as h:
        h.write(text)
    return OUT + "/AndroidManifest.xml"


def committed_r():
    """(type, java name) -> id of the committed R.java, attr and anim left out."""
    out, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        kind = m.group(1) if m else kind
        m = re.match(r"\s*public static int (\w+) = (\d+);", line)
        if m and kind not in ("attr", "anim", "styleable"):
            out[kind, m.group(1)] = int(m.group(2))
    return out


def linked_names(apk):
    """(type, java name) -> real name of each resource in a linked apk (style names keep their dots)."""
    dump = subprocess.run(["aapt", "dump", "resources", apk], check=True, capture_output=True, text=True).stdout
    return {(t, re.sub(r"[.:]", "_", n)): n for t, n in re.findall(r"spec resource 0x\w+ [\w.]+:(\w+)/([\w.:]+):", dump)}


def write_library_rs(r_txt):
    """An R class per library package, with the linked values of the entries in that library's R.txt."""
    linked = {}
    for line in open(r_txt):
        kind, typ, name, value = line.rstrip("\n").split(" ", 3)
        linked[typ, name] = (kind, value)
    packages = {}
    for lib in LIBS:
        if os.path.exists(lib + "/R.txt") and os.path.exists(lib + "/AndroidManifest.xml"):
            pkg = re.search(r'package="([^"]+)"', open(lib + "/AndroidManifest.xml", encoding="utf-8").read()).group(1)
            for line in open(lib + "/R.txt"):
                parts = line.split()
                if len(parts) >= 3 and (parts[1], parts[2]) in linked:
                    packages.setdefault(pkg, set()).add((parts[1], parts[2]))
    src_dir = OUT + "/r-src"
    shutil.rmtree(src_dir, ignore_errors=True)
    sources = []
    for pkg, entries in packages.items():
        if pkg == PKG:
            continue
        body = []
        for typ in sorted({t for t, _ in entries}):
            fields = "".join(f"    public static {linked[t, n][0]} {n} = {linked[t, n][1]};\n"
                             for t, n in sorted(entries) if t == typ)
            body.append(f"  public static final class {typ} {{\n{fields}  }}\n")
        path = f"{src_dir}/{pkg.replace('.', '/')}/R.java"
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w") as h:
            h.write(f"package {pkg};\n\npublic final class R {{\n{''.join(body)}}}\n")
        sources.append(path)
    if sources:
        subprocess.run(["javac", "-nowarn", "-d", "target/classes"] + sources, check=True)


def main():
    os.makedirs("target/test-classes/com/android/tools", exist_ok=True)
    with open("target/test-classes/com/android/tools/test_config.properties", "w") as h:
        h.write(f"android_resource_apk={os.path.abspath(APK)}\n"
                f"android_merged_manifest={os.path.abspath(OUT)}/AndroidManifest.xml\nandroid_custom_package={PKG}\n")
    inputs = ["src/main/res", "src/main/assets", "src/main/AndroidManifest.xml", R_JAVA, "target/aar/order.txt"]
    if os.path.exists(APK) and os.path.getmtime(APK) > newest(inputs):
        return
    os.makedirs(OUT, exist_ok=True)
    app = OUT + "/res"
    shutil.rmtree(app, ignore_errors=True)
    os.makedirs(app + "/values")
    os.makedirs(OUT + "/gen", exist_ok=True)
    if os.path.isdir("src/main/res"):
        fix_res("src/main/res", app)
    res_dirs = [app] + [lib + "/res" for lib in LIBS if os.path.isdir(lib + "/res")]
    man = manifest()

    aapt(OUT + "/pass1.ap_", res_dirs, man)  # to learn which resources exist, and their real names
    names = linked_names(OUT + "/pass1.ap_")
    pinned = [(t, names[t, n], i) for (t, n), i in sorted(committed_r().items()) if (t, n) in names]
    declared = set(re.findall(r'<item (?=[^>]*type="id")[^>]*name="(\w+)"', "".join(open(f, encoding="utf-8").read()
                                                              for f in glob.glob(app + "/values*/*.xml"))))
    with open(app + "/values/public.xml", "w") as h:
        h.write("<resources>\n")
        h.writelines(f'  <public type="{t}" name="{n}" id="0x{i:08x}"/>\n' for t, n, i in pinned)
        h.writelines(f'  <item type="id" name="{n}"/>\n' for t, n, i in pinned if t == "id" and n not in declared)
        h.write("</resources>\n")

    assets = ["src/main/assets"] + [lib + "/assets" for lib in LIBS]
    extra = [a for d in assets if os.path.isdir(d) for a in ("-A", d)]
    aapt(OUT + "/app.ap_", res_dirs, man, "--output-text-symbols", OUT, "-J", OUT + "/gen", *extra)
    write_library_rs(OUT + "/R.txt")
    os.replace(OUT + "/app.ap_", APK)  # last: its date says the whole link is done


if __name__ == "__main__":
    main()
