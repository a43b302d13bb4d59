#!/usr/bin/env python3
"""Build steps Maven can't do itself (run by exec-maven-plugin in generate-sources):
unpack the AARs' classes onto the class path, link the resources with Debian's aapt (aapt1),
write the libraries' R classes and Robolectric's test_config.properties."""
import os, re, shutil, subprocess, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
MAIN = os.path.join(BASE, 'src', 'main')
R_DIR = os.path.join(TARGET, 'generated-sources', 'r')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.mirevik'
EXTRA_PACKAGES = ['com.example.webelinxgallerylib']


def aar_list(name):
    text = open(os.path.join(TARGET, name)).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def unpack(aar, classes_dir):
    out = os.path.join(TARGET, 'aars', os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        zipfile.ZipFile(aar).extractall(out)
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if n != 'META-INF/MANIFEST.MF'])
    return out


def fixed_res(aar_dir):
    """Copies an AAR's res/ with the aapt2-only syntax rewritten for aapt1."""
    src = os.path.join(aar_dir, 'res')
    if not os.path.isdir(src) or not os.listdir(src):
        return None
    dst = aar_dir + '-res'
    if os.path.isdir(dst):
        return dst
    shutil.copytree(src, dst)
    for folder in os.listdir(dst):
        for f in os.listdir(os.path.join(dst, folder)):
            path = os.path.join(dst, folder, f)
            if not f.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            if folder.startswith('values'):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(path, 'w', encoding='utf-8').write(text)
    return dst


def read_symbols(path):
    symbols = {}
    for line in open(path):
        kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
        symbols[(rtype, name)] = (kind, value)
    return symbols


def write_library_r(package, names, app_symbols):
    types = {}
    for rtype, name in names:
        if (rtype, name) in app_symbols:
            types.setdefault(rtype, {})[name] = app_symbols[(rtype, name)]
    lines = ['package %s;' % package, '', 'public final class R {']
    for rtype in sorted(types):
        lines.append('  public static final class %s {' % rtype)
        for name, (kind, value) in sorted(types[rtype].items()):
            lines.append('    public static %s %s = %s;' % (kind, name, value))
        lines.append('  }')
    lines.append('}')
    out = os.path.join(R_DIR, *package.split('.'))
    os.makedirs(out, exist_ok=True)
    open(os.path.join(out, 'R.java'), 'w').write('\n'.join(lines) + '\n')


def main():
    compile_aars = aar_list('aar-compile.txt')
    test_aars = [a for a in aar_list('aar-test.txt') if a not in compile_aars]
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    aar_dirs = [unpack(a, classes) for a in compile_aars]
    for a in test_aars:
        unpack(a, test_classes)

    res_dirs = [d for d in (fixed_res(a) for a in aar_dirs) if d]
    symbols_dir = os.path.join(TARGET, 'r-txt')
    for d in (R_DIR, symbols_dir):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '-M', os.path.join(MAIN, 'AndroidManifest.xml'), '-S', os.path.join(MAIN, 'res')]
    for d in res_dirs:
        command += ['-S', d]
    if os.path.isdir(os.path.join(MAIN, 'assets')):
        command += ['-A', os.path.join(MAIN, 'assets')]
    command += ['-I', FRAMEWORK, '-J', R_DIR, '--output-text-symbols', symbols_dir,
                '--extra-packages', ':'.join(EXTRA_PACKAGES),
                '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)

    app_symbols = read_symbols(os.path.join(symbols_dir, 'R.txt'))
    libraries = {}
    for d in aar_dirs:
        r_txt = os.path.join(d, 'R.txt')
        if not os.path.isfile(r_txt) or os.path.getsize(r_txt) == 0:
            continue
        manifest = open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        libraries.setdefault(package, set()).update(read_symbols(r_txt))
    for package, names in libraries.items():
        if package != APP_PACKAGE and package not in EXTRA_PACKAGES:
            write_library_r(package, names, app_symbols)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        f.write('android_merged_manifest=%s\n' % os.path.join(MAIN, 'AndroidManifest.xml'))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    main()
