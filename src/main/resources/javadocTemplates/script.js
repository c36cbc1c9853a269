function show(type) {
}
