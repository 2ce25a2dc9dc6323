#!/usr/bin/env python3
"""Android build step for the Maven build (Maven cannot open AARs).

Unzips each AAR that Maven copied (target/aar: main, target/aar-test: test only), puts its classes.jar and libs/*.jar
into target/classes (test AARs: target/test-classes), rewrites the AARs' res for Debian's aapt (Android 10) and runs
aapt to make R for the app and for every library package with an R.txt, plus target/resources.ap_ for Robolectric.
Usage: python3 tools/android_build.py <project dir> <android-all jar for aapt -I>
"""
import os, re, shutil, subprocess, sys, zipfile

base, android_jar = sys.argv[1], sys.argv[2]
target = os.path.join(base, 'target')


def unpack(folder, classes):
    """Unzips every AAR in folder; returns (package, res folder) of each."""
    found = []
    if not os.path.isdir(folder):
        return found
    os.makedirs(classes, exist_ok=True)
    for name in sorted(os.listdir(folder)):
        if not name.endswith('.aar'):
            continue
        out = os.path.join(folder, name[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(folder, name)) as z:
                z.extractall(out)
            jars = [os.path.join(out, 'classes.jar')]
            libs = os.path.join(out, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/MANIFEST')])
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(out, 'res')
        if os.path.isfile(os.path.join(out, 'R.txt')) and os.path.isdir(res):
            found.append((package, res))
    return found


def rewrite(res_dirs):
    """The five rewrites Debian's aapt needs; each is idempotent."""
    macros = {}
    values = []
    for res in res_dirs:
        for root, _, files in os.walk(res):
            for f in files:
                if f.endswith('.xml'):
                    p = os.path.join(root, f)
                    if os.path.basename(root).startswith('values'):
                        values.append(p)
                        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding='utf-8').read()):
                            macros[m.group(1)] = m.group(2).strip()
    for res in res_dirs:
        for root, _, files in os.walk(res):
            for f in files:
                if not f.endswith('.xml'):
                    continue
                p = os.path.join(root, f)
                text = open(p, encoding='utf-8').read()
                new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
                if p in values:
                    new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', new)
                    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                    new = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', new)
                    new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', new)
                    new = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                                 lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), new)
                else:
                    new = new.replace('"@id/', '"@+id/')
                if new != text:
                    open(p, 'w', encoding='utf-8').write(new)


libs = unpack(os.path.join(target, 'aar'), os.path.join(target, 'classes'))
unpack(os.path.join(target, 'aar-test'), os.path.join(target, 'test-classes'))
rewrite([res for _, res in libs])
r_dir = os.path.join(target, 'generated-sources', 'r')
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', r_dir,
       '-M', os.path.join(base, 'src/main/AndroidManifest.xml'), '-S', os.path.join(base, 'src/main/res')]
for _, res in libs:
    cmd += ['-S', res]
if os.path.isdir(os.path.join(base, 'src/main/assets')):
    cmd += ['-A', os.path.join(base, 'src/main/assets')]
cmd += ['-I', android_jar, '--extra-packages', ':'.join(sorted({p for p, _ in libs})),
        '-F', os.path.join(target, 'resources.ap_')]
sys.exit(subprocess.run(cmd).returncode)
