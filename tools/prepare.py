#!/usr/bin/env python3
"""Android build step that Maven can't do by itself.

1. Fetches the libraries of tools/android-deps.txt (exact versions, no transitive resolution).
2. Unpacks every AAR: its classes.jar and libs/*.jar, with the plain jars, go into
   build/libs/android-libs.jar (androidx.test:monitor into build/libs/test-libs.jar).
3. Rewrites each AAR's res/ so that Debian's aapt v1 links it against the API 29
   framework-res.apk (see shared/inventory/aapt-recipe.md).
4. Runs aapt once over src/main/res and all library res/, making R.java for the app and
   every library package (build/aapt/gen) and the resource package build/aapt/resources.ap_.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BUILD = os.path.join(ROOT, "build")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
SKIP_JARS = ("kotlin-stdlib-2", "android-all", "kotlin-compose-compiler", "kotlin-parcelize-compiler")


def deps():
    out = []
    for line in open(os.path.join(ROOT, "tools", "android-deps.txt")):
        line = line.strip()
        if line and not line.startswith("#"):
            out.append(line.split(":"))
    return out


def fetch(items):
    d = os.path.join(BUILD, "deps")
    files = os.path.join(d, "files")
    stamp = os.path.join(d, "stamp")
    listing = open(os.path.join(ROOT, "tools", "android-deps.txt")).read()
    if os.path.exists(stamp) and open(stamp).read() == listing:
        return files
    os.makedirs(d, exist_ok=True)
    body = []
    for g, a, v, t in items:
        body.append(
            "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>"
            "<type>%s</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
            "</exclusion></exclusions></dependency>" % (g, a, v, t))
    pom = ("<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion>"
           "<groupId>local</groupId><artifactId>deps</artifactId><version>1</version>"
           "<packaging>pom</packaging><dependencies>%s</dependencies></project>" % "".join(body))
    open(os.path.join(d, "pom.xml"), "w").write(pom)
    shutil.rmtree(files, ignore_errors=True)
    subprocess.check_call(["mvn", "-B", "-q", "-f", os.path.join(d, "pom.xml"),
                           "dependency:copy-dependencies", "-DoutputDirectory=" + files,
                           "-Dmdep.useRepositoryLayout=false", "-Dmdep.stripVersion=false"])
    open(stamp, "w").write(listing)
    return files


def public_android_names():
    out = subprocess.run(["aapt", "d", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    names = set()
    for line in out.splitlines():
        if "spec resource" in line and "0x40000000" in line:
            m = re.search(r"android:(\w+)/(\w+)", line)
            if m:
                names.add((m.group(1), m.group(2)))
    return names


MACRO_RE = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)


def rewrite_res(src, dst, attrs, macros):
    for dirpath, dirnames, filenames in os.walk(src):
        rel = os.path.relpath(dirpath, src)
        if rel != ".":
            m = re.search(r"-v(\d+)(-|$)", rel)
            if m and int(m.group(1)) > 29:
                continue
        for fn in filenames:
            s = os.path.join(dirpath, fn)
            t = os.path.join(dst, rel, fn)
            os.makedirs(os.path.dirname(t), exist_ok=True)
            if not fn.endswith(".xml"):
                shutil.copyfile(s, t)
                continue
            x = open(s, encoding="utf-8").read()
            x = MACRO_RE.sub("", x)
            x = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), "@null"), x)
            if rel.startswith("values"):
                x = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', x)
                x = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', x)
                x = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>',
                           r'<item type="dimen" format="fraction" name="\1">\2</item>', x)

                def styleable(m):
                    block = m.group(0)

                    def attr(am):
                        name = am.group(1)
                        if ("attr", name) in attrs:
                            return '<attr name="android:%s"/>' % name
                        fmt = re.search(r'format="([^"]+)"', am.group(0))
                        return '<attr name="android_%s"%s/>' % (
                            name, ' format="%s"' % fmt.group(1) if fmt else ' format="reference"')
                    return re.sub(r'<attr\s+[^>]*?name="android:(\w+)"[^>]*?/>', attr, block)
                x = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, x, flags=re.S)

                def item(m):
                    name = m.group(1)
                    if name == "lStar":
                        return m.group(0).replace("android:lStar", "lStar")
                    if ("attr", name) in attrs:
                        return m.group(0)
                    return ""
                x = re.sub(r'<item\s+name="android:(\w+)"[^>]*>.*?</item>', item, x, flags=re.S)
            else:
                x = x.replace('"@id/', '"@+id/')

                def xattr(m):
                    name = m.group(1)
                    if name == "lStar":
                        return " app:lStar="
                    if ("attr", name) in attrs:
                        return m.group(0)
                    return " tools_dropped_%s=" % name
                x = re.sub(r'\sandroid:(\w+)=', xattr, x)
                x = re.sub(r'\stools_dropped_\w+="[^"]*"', "", x)
                if "app:lStar" in x and "xmlns:app=" not in x:
                    x = re.sub(r"(<\w[\w.]*)", r'\1 xmlns:app="http://schemas.android.com/apk/res-auto"', x, 1)
            open(t, "w", encoding="utf-8").write(x)


def link_sources():
    """build/src: a link to each source file that tools/sources/*.txt names (paths under src/main/java;
    in stubs.txt, stand-ins under stubs/, paths from the project root)."""
    out = os.path.join(BUILD, "src")
    shutil.rmtree(out, ignore_errors=True)
    for lst in sorted(glob.glob(os.path.join(ROOT, "tools", "sources", "*.txt"))):
        stubs = os.path.basename(lst) == "stubs.txt"
        for line in open(lst):
            rel = line.split("#")[0].strip()
            if not rel:
                continue
            target = os.path.join(out, rel.split("/", 2)[2] if stubs else rel)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            if not os.path.exists(target):
                os.link(os.path.join(ROOT, rel) if stubs else os.path.join(ROOT, "src", "main", "java", rel), target)


def native_lib():
    """build/native/libnative-lib.so: the JNI stand-in stubs/native-lib/native-lib.c, for this machine."""
    src = os.path.join(ROOT, "stubs", "native-lib", "native-lib.c")
    out_dir = os.path.join(BUILD, "native")
    out = os.path.join(out_dir, "libnative-lib.so")
    if os.path.exists(out) and os.path.getmtime(out) >= os.path.getmtime(src):
        return
    java_home = os.environ.get("JAVA_HOME") or os.path.dirname(os.path.dirname(
        os.path.realpath(shutil.which("javac"))))
    os.makedirs(out_dir, exist_ok=True)
    subprocess.check_call(["gcc", "-shared", "-fPIC", "-O2", "-o", out, src,
                           "-I", os.path.join(java_home, "include"),
                           "-I", os.path.join(java_home, "include", "linux")])


def main():
    link_sources()
    native_lib()
    items = deps()
    files = fetch(items)
    libs = os.path.join(BUILD, "libs")
    aars = os.path.join(BUILD, "aar")
    res_root = os.path.join(BUILD, "res")
    stamp = os.path.join(BUILD, "aar.stamp")
    listing = open(os.path.join(ROOT, "tools", "android-deps.txt")).read()
    if not (os.path.exists(stamp) and open(stamp).read() == listing):
        for p in (libs, aars, res_root):
            shutil.rmtree(p, ignore_errors=True)
            os.makedirs(p)
        seen = set()
        merged = {"android-libs.jar": zipfile.ZipFile(os.path.join(libs, "android-libs.jar"), "w"),
                  "test-libs.jar": zipfile.ZipFile(os.path.join(libs, "test-libs.jar"), "w")}
        packages = []
        attrs = public_android_names()
        macros = {}
        for f in sorted(os.listdir(files)):
            if f.endswith(".aar"):
                with zipfile.ZipFile(os.path.join(files, f)) as z:
                    for n in z.namelist():
                        if n.startswith("res/values") and n.endswith(".xml"):
                            for m in MACRO_RE.finditer(z.read(n).decode("utf-8")):
                                macros[m.group(1)] = m.group(2).strip()
        for f in sorted(os.listdir(files)):
            path = os.path.join(files, f)
            if any(f.startswith(s) for s in SKIP_JARS):
                continue
            target = merged["test-libs.jar" if f.startswith("monitor-") else "android-libs.jar"]
            jars = []
            if f.endswith(".jar"):
                jars.append(path)
            elif f.endswith(".aar"):
                out = os.path.join(aars, f[:-4])
                with zipfile.ZipFile(path) as z:
                    z.extractall(out)
                jars += [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
                resdir = os.path.join(out, "res")
                if os.path.isdir(resdir) and os.listdir(resdir):
                    m = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read())
                    rewrite_res(resdir, os.path.join(res_root, f[:-4]), attrs, macros)
                    packages.append((m.group(1), f[:-4]))
            for j in jars:
                if not os.path.exists(j):
                    continue
                with zipfile.ZipFile(j) as z:
                    for n in z.namelist():
                        if n.endswith("/") or n in seen or n.startswith("META-INF/") and (
                                n.endswith(".SF") or n.endswith(".RSA") or n.endswith(".DSA") or n.endswith("MANIFEST.MF")):
                            continue
                        seen.add(n)
                        target.writestr(n, z.read(n))
        for z in merged.values():
            z.close()
        open(os.path.join(BUILD, "packages.txt"), "w").write(
            "\n".join("%s %s" % p for p in packages))
        open(stamp, "w").write(listing)
    aapt(res_root)


def aapt(res_root):
    packages = [l.split() for l in open(os.path.join(BUILD, "packages.txt")).read().splitlines() if l.strip()]
    gen = os.path.join(BUILD, "aapt", "gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    extra = sorted({p for p, _ in packages} | set(
        l.strip() for l in open(os.path.join(ROOT, "tools", "extra-packages.txt")) if l.strip()))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(ROOT, "src/main/res")]
    for _, d in packages:
        cmd += ["-S", os.path.join(res_root, d)]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "--extra-packages", ":".join(extra),
            "-J", gen, "-F", os.path.join(BUILD, "aapt", "resources.ap_")]
    r = subprocess.run(cmd, capture_output=True, text=True)
    err = "\n".join(l for l in r.stderr.splitlines() if "has no default translation" not in l
                    and "is not translated" not in l)
    if r.returncode != 0:
        sys.stderr.write(err + "\n")
        sys.exit(r.returncode)
    view_ids(os.path.join(gen, "com", "galbefen", "R.java"))


def view_ids(path):
    """Part of the code reads view ids as R.ViewIds.x: a nested class repeating R.id."""
    src = open(path).read()
    block = re.search(r"public static final class id \{(.*?)\n    \}", src, re.S).group(1)
    names = re.findall(r"public static final int (\w+)=", block)
    body = "".join("        public static final int %s = id.%s;\n" % (n, n) for n in names)
    i = src.rstrip().rfind("}")
    open(path, "w").write(src[:i] + "    public static final class ViewIds {\n" + body + "    }\n}\n")


if __name__ == "__main__":
    main()
