PROGRAM FORMS.SUBSTR
* substring assignment: constant and variable positions, the last N characters, padding
    X = "abcdefgh"
    X[2,3] = "XYZ"
    P = 4 ; L = 2
    Y = "abcdefgh"
    Y[P,L] = "--"
    Z = "abcdefgh"
    Z[3] = "ab"
    W = "abcdefgh"
    W[1] = "Q"
    V = "abc"
    V[6,2] = "Z"
    CRT X:"|":Y:"|":Z:"|":W:"|":V
END
