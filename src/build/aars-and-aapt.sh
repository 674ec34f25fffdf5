#!/usr/bin/env bash
# Maven puts no AAR on a class path, and aapt needs each AAR's res folder apart, so:
#  1. unpack every AAR listed by maven-dependency-plugin:build-classpath (main-aars.txt,
#     test-aars.txt; entries look like @REPO@/group/path/artifact/version/file.aar) into
#     <aars>/main|test/group/path/artifact/version/   (antrun then unzips their classes.jar);
#  2. run Debian's aapt (v1) once over src/main/res and the main AARs' res folders, giving
#     R.java for the app's manifest package and for each library package that has
#     resources or a non-empty R.txt (--extra-packages), so library code finds its own R;
#     and a binary resource apk (resources.arsc, compiled res, manifest, assets) for
#     Robolectric's default (binary) resource mode.
# Arguments: basedir local-repo aars-dir framework-res.apk r-dir resource-apk java-home
set -euo pipefail

basedir=$1 repo=$2 aars=$3 framework=$4 rdir=$5 apk=$6 javahome=$7

command -v aapt >/dev/null || { echo "aapt: not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework: not found (apt-get install -y android-framework-res)" >&2; exit 1; }

extract() { # extract ZIP DIR (unzip if present, else the JDK's jar tool: slower, same result)
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && "$javahome/bin/jar" xf "$1"); fi
}

# unpack_list LISTFILE DEST: unpacks each listed AAR once, prints its folder, in list order
unpack_list() {
  local list=$1 dest=$2 aar rel dir
  local -a files=()
  [ -f "$list" ] && mapfile -t files < <(tr ':' '\n' < "$list")   # the list has no final newline
  for aar in ${files[@]+"${files[@]}"}; do
    [ -n "$aar" ] || continue
    rel=${aar#@REPO@/}
    aar="$repo/$rel"
    dir="$dest/$(dirname "$rel")"
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      extract "$aar" "$dir"
      touch "$dir/.unpacked"
    fi
    echo "$dir"
  done
}

# prune DEST DIR...: drops folders of AARs no longer listed (e.g. after a version change)
prune() {
  local dest=$1 marker d; shift
  local keep=" $* "
  while IFS= read -r marker; do
    d=$(dirname "$marker")
    case "$keep" in *" $d "*) ;; *) echo "removing stale $d (run mvn clean too)"; rm -rf "$d" ;; esac
  done < <(find "$dest" -name .unpacked)
}

mkdir -p "$aars/main" "$aars/test"
mapfile -t main_dirs < <(unpack_list "$aars/main-aars.txt" "$aars/main")
mapfile -t test_dirs < <(unpack_list "$aars/test-aars.txt" "$aars/test")
prune "$aars/main" ${main_dirs[@]+"${main_dirs[@]}"}
prune "$aars/test" ${test_dirs[@]+"${test_dirs[@]}"}

res_args=(-S "$basedir/src/main/res")        # first -S wins: the app overrides libraries
asset_args=()
[ -d "$basedir/src/main/assets" ] && asset_args+=(-A "$basedir/src/main/assets")
pkgs=()
# library order is Maven's resolution order, which lists a library before those it depends on
for dir in ${main_dirs[@]+"${main_dirs[@]}"}; do
  has_res=false
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res"); has_res=true
  fi
  # an R class for every library that has resources or whose R.txt lists symbols (its
  # dependencies'), as the Android Gradle plugin does: library code may use its own R for those
  if $has_res || [ -s "$dir/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case " ${pkgs[*]-} " in *" $pkg "*) ;; *) pkgs+=("$pkg") ;; esac
  fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then
    asset_args+=(-A "$dir/assets")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]-}")
echo "aapt --extra-packages $extra"

rm -rf "$rdir"
mkdir -p "$rdir" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" \
  ${asset_args[@]+"${asset_args[@]}"} \
  -J "$rdir" \
  -F "$apk" \
  ${extra:+--extra-packages "$extra"}
# the app's Manifest.java (its C2D_MESSAGE permission) is committed under src/main/java: keep one copy
rm -f "$rdir/air/com/hicmobile/medcoloyalty/Manifest.java"
